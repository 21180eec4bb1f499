package com.teamdev.filewatch.win;

import com.jniwrapper.ad;
import com.jniwrapper.ax;
import com.jniwrapper.bj;
import com.jniwrapper.bp;

/**
 * Native OVERLAPPED structure used for asynchronous I/O.
 */
final class OverlappedStruct extends bp {

    private final WinHandle statusField = new WinHandle();
    private final WinHandle transferField = new WinHandle();
    private final WinHandle offsetField = new WinHandle();
    private WinHandle eventField;

    /**
     * hEvent holds an empty handle, so completion signals no event.
     */
    OverlappedStruct() throws CloneNotSupportedException {
        eventField = new WinHandle();
        defineLayout();
    }

    /**
     * The given event fills hEvent, and the system signals it when the I/O completes.
     */
    OverlappedStruct(final WinHandle eventHandle) throws CloneNotSupportedException {
        eventField = eventHandle;
        defineLayout();
    }

    private void defineLayout() throws CloneNotSupportedException {
        final bp pair = new bp(new ad[]{new ax(), new ax()});
        final bj union = new bj(new ad[]{pair, offsetField});
        // Fields in OVERLAPPED order: Internal, InternalHigh, a union of the Offset/OffsetHigh
        // pair with Pointer, then hEvent.
        a(new ad[]{statusField, transferField, union, eventField}, (short) 8);
    }
}
