package com.teamdev.filewatch.linux;

import com.jniwrapper.ad;
import com.jniwrapper.ax;
import com.jniwrapper.bj;
import com.jniwrapper.ch;

/**
 * Only the file descriptor is set through this class; the other members stay at their defaults.
 */
final class EpollData extends bj {
    private com.jniwrapper.c.a dataPointer = new com.jniwrapper.c.a();
    private ch fileDescriptor = new ch();
    private ax extraValue = new ax();
    private com.jniwrapper.d padding = new com.jniwrapper.d();

    EpollData() {
        a(new ad[]{dataPointer, fileDescriptor, extraValue, padding});
        a(fileDescriptor, false);
    }

    public final void setFileDescriptor(int descriptor) {
        fileDescriptor.a(descriptor);
    }
}
