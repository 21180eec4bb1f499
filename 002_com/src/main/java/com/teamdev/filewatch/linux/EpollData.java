package com.teamdev.filewatch.linux;

import com.jniwrapper.ad;
import com.jniwrapper.au;
import com.jniwrapper.b;
import com.jniwrapper.ba;
import com.jniwrapper.by;
import com.jniwrapper.p;

/**
 * The member order must match the native epoll data layout. The descriptor set here comes back
 * with each ready event.
 */
final class EpollData extends ad {

    private b.a pointer;
    private au fileDescriptor;
    private by cookie;
    private ba padding;

    EpollData() {
        pointer = new b.a();
        fileDescriptor = new au();
        cookie = new by();
        padding = new ba();

        a(new p[]{pointer, fileDescriptor, cookie, padding});
        a(fileDescriptor, false);
    }

    public final void setFileDescriptor(int fd) {
        fileDescriptor.a(fd);
    }
}
