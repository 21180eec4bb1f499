/*
 * Holds the data part of an epoll event, listing four members and selecting fileDescriptor among
 * them, so setFileDescriptor sets the value that EpollEvent carries into epoll_ctl.
 */
package com.teamdev.filewatch.linux;

import com.jniwrapper.Parameter;
import com.jniwrapper.UnsignedInt;
import com.jniwrapper.FloatArgument;
import com.jniwrapper.NativeInt;

final class EpollData extends FloatArgument {
    private com.jniwrapper.Pointer.VoidPointer dataPointer = new com.jniwrapper.Pointer.VoidPointer();
    private NativeInt fileDescriptor = new NativeInt();
    private UnsignedInt extraValue = new UnsignedInt();
    private com.jniwrapper.SignedLong padding = new com.jniwrapper.SignedLong();

    EpollData() {
        setMembers(new Parameter[]{dataPointer, fileDescriptor, extraValue, padding});
        select(fileDescriptor, false);
    }

    public final void setFileDescriptor(int descriptor) {
        fileDescriptor.setValue(descriptor);
    }
}
