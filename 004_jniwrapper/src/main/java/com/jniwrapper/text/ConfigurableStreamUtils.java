/*
 * Extends StreamUtils with a wide-mode flag that defaults to true and is set during construction
 * from Kernel32Library's wide-mode setting. Subclasses can override initialize to choose the flag
 * differently, and setWideMode changes it later.
 */
package com.jniwrapper.text;

import com.jniwrapper.a.b.Kernel32Library;
import com.jniwrapper.util.StreamUtils;

public class ConfigurableStreamUtils extends StreamUtils {
    private boolean wideMode = true;

    public ConfigurableStreamUtils(String libraryName) {
        super(libraryName);
        initialize();
    }

    protected void initialize() {
        setWideMode(Kernel32Library.getInstance().isWideMode());
    }

    public boolean isWideMode() {
        return wideMode;
    }

    public void setWideMode(boolean wideMode) {
        this.wideMode = wideMode;
    }
}
