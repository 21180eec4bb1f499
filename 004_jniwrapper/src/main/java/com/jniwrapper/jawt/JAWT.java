package com.jniwrapper.jawt;

import com.jniwrapper.Library;

/**
 * Static initialization for the JAWT support.
 */
public final class JAWT
{
    static
    {
        Library.load();

        // loads java.nio classes if they are available
        try
        {
            // Optional step; a runtime without java.nio just skips it.
            Class.forName("java.nio.Buffer");
        }
        catch (ClassNotFoundException e)
        {
            // nothing to do here
        }
    }

    private JAWT() {}
}
