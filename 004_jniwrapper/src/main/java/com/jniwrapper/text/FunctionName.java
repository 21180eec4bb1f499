/*
 * Builds a platform function name from a base name, appending 'W' when Kernel32Library reports
 * wide mode and 'A' otherwise, so "Open" becomes "OpenW" or "OpenA". The mode is read once, when
 * the class initializes, and is shared by all instances.
 */
package com.jniwrapper.text;

import com.jniwrapper.a.b.Kernel32Library;

public final class FunctionName {
    private String name;
    private boolean ansi = true;
    private static boolean unicode = Kernel32Library.getInstance().isWideMode();

    public FunctionName(String name) {
        this.name = name;
    }

    public final String toString() {
        boolean wideMode = unicode;
        StringBuffer buffer = new StringBuffer(name);
        if (wideMode) {
            buffer.append('W');
        } else if (ansi) {
            buffer.append('A');
        }
        return buffer.toString();
    }
}
