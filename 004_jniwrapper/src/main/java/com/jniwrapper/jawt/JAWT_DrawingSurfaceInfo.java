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
    private Pointer platformInfo;
    private Pointer.Void drawingSurface;
    private JAWT_Rectangle bounds;
    private Int clipSize;
    private ComplexArray clip;
    private DrawingSurfaceInfoPointer clipPointer;

    private Structure parent;

    /**
     * Creates new JAWT_DrawingSurfaceInfo structure
     */
    private JAWT_DrawingSurfaceInfo(Structure parent)
    {
        super((byte) 0);

        drawingSurface = new Pointer.Void();
        bounds = new JAWT_Rectangle();
        clipSize = new Int();
        // clip is not registered below, so it takes no room in the native layout and is reached only
        // through getClip(info).
        clip = new ComplexArray(new JAWT_Rectangle(), 0);

        this.clipPointer = new DrawingSurfaceInfoPointer(this);

        platformInfo = new Pointer(parent);

        // The parent is kept so that a copy points at the same parent; the copy constructor does
        // not duplicate it.
        this.parent = parent;

        setMembers(new Parameter[]{platformInfo, drawingSurface, bounds,
            clipSize, clipPointer});
    }

    private JAWT_DrawingSurfaceInfo(JAWT_DrawingSurfaceInfo source)
    {
        this(source.parent);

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
        return info.clip;
    }

    /**
     * Returns the clip size field of the given structure.
     */
    public static Int getClipSize(JAWT_DrawingSurfaceInfo info)
    {
        return info.clipSize;
    }
}
