package com.jniwrapper.jawt;

import com.jniwrapper.Int;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

/**
 * Java representation of the JAWT rectangle structure (x, y, width, height).
 */
public final class JAWT_Rectangle extends Structure implements Cloneable
{
    private Int x;
    private Int y;
    private Int width;
    private Int height;

    /**
     * Creates new default rectangle structure
     */
    public JAWT_Rectangle()
    {
        super((byte) 0);

        x = new Int();
        y = new Int();
        width = new Int();
        height = new Int();

        // The order x, y, width, height fixes the native layout.
        setMembers(new Parameter[] {x, y, width, height});
    }

    /**
     * Creates a deep copy of this parameter.
     */
    public final Object clone()
    {
        // Values go into fresh Int objects, so the copy shares no fields with this rectangle.
        JAWT_Rectangle res = new JAWT_Rectangle();

        res.x.setValue((int)x.getValue());
        res.y.setValue((int)y.getValue());
        res.width.setValue((int)width.getValue());
        res.height.setValue((int)height.getValue());

        return res;
    }

}
