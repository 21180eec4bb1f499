package com.jniwrapper.a.b;

import com.jniwrapper.AnsiString;
import com.jniwrapper.Bool;
import com.jniwrapper.Int8;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt16;
import com.jniwrapper.UInt32;

public final class b extends Structure
{
    private UInt32 a_5;
    private UInt32 b;
    private UInt32 c;
    private UInt32 d;
    private UInt32 e;
    private AnsiString f;
        // if OSVERSIONINFO is used, then the rest of the structure is not used
    private UInt16 g;
    private UInt16 h;
    private UInt16 i;
    private Int8 j;
    private Int8 k;

    public b()
    {
        super((byte) 0);

        a_5 = new UInt32();
        b = new UInt32();
        c = new UInt32();
        d = new UInt32();
        f = new AnsiString(128);
        e = new UInt32();
        g = new UInt16();
        h = new UInt16();
        i = new UInt16();
        j = new Int8();
        k = new Int8();

        // Registration order fixes the native layout, so f comes after e here even though f is
        // created first.
        setMembers(new Parameter[]{a_5, b,
            c, d, e, f,
            g, h, i, j, k});

        // initialize the storage
        a_5.setValue(getSize());
        Kernel32Library.getInstance().a("GetVersionExA").invoke(new Bool(),
            new Pointer(this));
    }

    private b(b source)
    {
        // this() queries the OS again before source is applied.
        this();
        copyFrom(source);
    }

    /**
     * Returns value of the <code>PlatformId</code> field.<br>
     *
     * @return Value of the <code>PlatformId</code> field.
     */
    public final long b()
    {
        return e.getValue();
    }

    /**
     * Creates a deep copy of this structure.
     *
     * @return A deep copy of this structure
     */
    public final Object clone()
    {
        return new b(this);
    }
}
