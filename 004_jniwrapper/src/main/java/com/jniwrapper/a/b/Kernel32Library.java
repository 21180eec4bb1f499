package com.jniwrapper.a.b;

import com.jniwrapper.text.ConfigurableStreamUtils;
import com.jniwrapper.text.FunctionName;

public final class Kernel32Library extends ConfigurableStreamUtils
{
    static
    {
        new FunctionName("GetWindowsDirectory");
        new FunctionName("GetSystemDirectory");
        new FunctionName("GlobalAddAtom");
        new FunctionName("GetCurrentDirectory");
        new FunctionName("SetCurrentDirectory");
        new FunctionName("ExpandEnvironmentStrings");
    }

    private boolean wideModeChosen;

    private Kernel32Library()
    {
        super("kernel32");
    }

    protected final void initialize()
    {
        // nothing to initialize
    }

    public final void setWideMode(boolean wideMode)
    {
        // Marks the mode as chosen so that isWideMode() does not replace it with the detected one.
        wideModeChosen = true;

        super.setWideMode(wideMode);
    }

    public final boolean isWideMode()
    {
        // On the first query the mode comes from the OS: wide for platform id 2. It is not
        // detected again after that.
        if (!wideModeChosen)
        {
            OsVersionInfo osVersionInfo = new OsVersionInfo();
            // platform id 2 denotes an NT based Windows
            setWideMode(osVersionInfo.getPlatformId() == 2L);
            wideModeChosen = true;
        }

        return super.isWideMode();
    }

    /**
     * Returns the singleton instance.
     */
    public static Kernel32Library getInstance()
    {
        if (instance == null)
        {
            instance = new Kernel32Library();
        }

        return instance;
    }

    private static Kernel32Library instance;
}
