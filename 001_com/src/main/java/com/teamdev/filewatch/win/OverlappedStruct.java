/*
 * Lays out an OVERLAPPED block for asynchronous reads, with the given event handle in the last
 * slot so completed I/O signals that event.
 */
package com.teamdev.filewatch.win;

import com.jniwrapper.Parameter;
import com.jniwrapper.UnsignedInt;
import com.jniwrapper.FloatArgument;
import com.jniwrapper.CompositeArgument;

/**
 * Native OVERLAPPED structure used for asynchronous I/O.
 */
final class OverlappedStruct extends CompositeArgument {

    private final WinHandle statusField = new WinHandle();
    private final WinHandle transferField = new WinHandle();
    private final WinHandle offsetField = new WinHandle();
    private WinHandle eventField;

    OverlappedStruct() throws CloneNotSupportedException {
        eventField = new WinHandle();
        defineLayout();
    }

    OverlappedStruct(final WinHandle eventHandle) throws CloneNotSupportedException {
        eventField = eventHandle;
        defineLayout();
    }

    private void defineLayout() throws CloneNotSupportedException {
        final CompositeArgument pair = new CompositeArgument(new Parameter[]{new UnsignedInt(), new UnsignedInt()});
        final FloatArgument union = new FloatArgument(new Parameter[]{pair, offsetField});
        // The members follow OVERLAPPED order: two pointer-sized status words, then the offset
        // part built from two 32-bit words and a pointer-sized field, then the event handle.
        setMembers(new Parameter[]{statusField, transferField, union, eventField}, (short) 8);
    }
}
