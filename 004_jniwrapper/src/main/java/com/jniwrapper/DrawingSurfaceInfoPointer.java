/*
 * Points at the clip array of a JAWT drawing-surface info and, after each write to a buffer,
 * resets its length from the surface info's clip size.
 */
package com.jniwrapper;

import com.jniwrapper.jawt.JAWT_DrawingSurfaceInfo;

public class DrawingSurfaceInfoPointer extends ExternalArrayPointer {

    private final JAWT_DrawingSurfaceInfo surfaceInfo;

    public DrawingSurfaceInfoPointer(JAWT_DrawingSurfaceInfo surfaceInfo) {
        super(JAWT_DrawingSurfaceInfo.getClip(surfaceInfo));
        this.surfaceInfo = surfaceInfo;
    }

    public final void writeToBuffer(DataBuffer dataBuffer, int position, boolean updateParameterBuffer) {
        super.writeToBuffer(dataBuffer, position, updateParameterBuffer);
        // The length is read only after the superclass write, so it reflects the clip size at that
        // moment, cast from long to int.
        setLength((int) JAWT_DrawingSurfaceInfo.getClipSize(surfaceInfo).getValue());
    }
}
