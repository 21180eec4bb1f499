package com.jniwrapper.jawt;

import com.jniwrapper.Int;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

/**
 * Java representation of the JAWT rectangle structure (x, y, width, height).
 */
public final class a extends Structure implements Cloneable
{
    private Int a;
    private Int b;
    private Int c;
    private Int d;

    /**
     * Creates new default rectangle structure
     */
    public a()
    {
        super((byte) 0);

        a = new Int();
        b = new Int();
        c = new Int();
        d = new Int();

        // The order x, y, width, height fixes the native layout.
        setMembers(new Parameter[] {a, b, c, d});
    }

    /**
     * Creates a deep copy of this parameter.
     */
    public final Object clone()
    {
        // Values go into fresh Int objects, so the copy shares no fields with this rectangle.
        a res = new a();

        res.a.setValue((int)a.getValue());
        res.b.setValue((int)b.getValue());
        res.c.setValue((int)c.getValue());
        res.d.setValue((int)d.getValue());

        return res;
    }

}
