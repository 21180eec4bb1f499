package com.jniwrapper.jawt;

import com.jniwrapper.ComplexArray;
import com.jniwrapper.Int;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.Structure;
import com.jniwrapper.DrawingSurfaceInfoPointer;

/**
 * This java representation of "C" structure JAWT_DrawingSurfaceInfo.
 */
public final class JAWT_DrawingSurfaceInfo extends Structure
{
    private Pointer a;
    private Pointer.Void b;
    private JAWT_Rectangle c;
    private Int d;
    private ComplexArray e;
    private DrawingSurfaceInfoPointer f;

    private Structure g;

    /**
     * Creates new JAWT_DrawingSurfaceInfo structure
     */
    private JAWT_DrawingSurfaceInfo(Structure parent)
    {
        super((byte) 0);

        b = new Pointer.Void();
        c = new JAWT_Rectangle();
        d = new Int();
        // e is not registered below, so it takes no room in the native layout and is reached only
        // through getClip(info).
        e = new ComplexArray(new JAWT_Rectangle(), 0);

        this.f = new DrawingSurfaceInfoPointer(this);

        a = new Pointer(parent);

        // The parent is kept so that a copy points at the same parent; the copy constructor does
        // not duplicate it.
        this.g = parent;

        setMembers(new Parameter[]{a, b, c,
            d, f});
    }

    private JAWT_DrawingSurfaceInfo(JAWT_DrawingSurfaceInfo source)
    {
        this(source.g);

        copyFrom((Structure) source);
    }

    /**
     * Creates a deep copy of this structure.
     *
     * @return A deep copy of this structure
     */
    public final Object clone()
    {
        return new JAWT_DrawingSurfaceInfo(this);
    }

    /**
     * Returns the clip rectangles array of the given structure.
     */
    public static ComplexArray getClip(JAWT_DrawingSurfaceInfo info)
    {
        return info.e;
    }

    /**
     * Returns the clip size field of the given structure.
     */
    public static Int getClipSize(JAWT_DrawingSurfaceInfo info)
    {
        return info.d;
    }
}
