package com.jniwrapper.a.b;

import com.jniwrapper.text.a_2;
import com.jniwrapper.text.b_2;

public final class a extends a_2
{
    static
    {
        new b_2("GetWindowsDirectory");
        new b_2("GetSystemDirectory");
        new b_2("GlobalAddAtom");
        new b_2("GetCurrentDirectory");
        new b_2("SetCurrentDirectory");
        new b_2("ExpandEnvironmentStrings");
    }

    private boolean a;

    private a()
    {
        super("kernel32");
    }

    protected final void a()
    {
        // nothing to initialize
    }

    public final void a(boolean wideMode)
    {
        // Marks the mode as chosen so that b() does not replace it with the detected one.
        a = true;

        super.a(wideMode);
    }

    public final boolean b()
    {
        // On the first query the mode comes from the OS: wide for platform id 2. It is not
        // detected again after that.
        if (!a)
        {
            b osVersionInfo = new b();
            // platform id 2 denotes an NT based Windows
            a(osVersionInfo.b() == 2L);
            a = true;
        }

        return super.b();
    }

    /**
     * Returns the singleton instance.
     */
    public static a c()
    {
        if (b == null)
        {
            b = new a();
        }

        return b;
    }

    private static a b;
}
