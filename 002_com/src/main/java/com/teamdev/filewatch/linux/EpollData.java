/*
 * Native union for the data part of an epoll event, with room for a pointer, a descriptor, an
 * integer or a long. The descriptor member is the one selected and written, through
 * setFileDescriptor.
 */
package com.teamdev.filewatch.linux;

import com.jniwrapper.Int32;
import com.jniwrapper.IntValue;
import com.jniwrapper.NativeObject;
import com.jniwrapper.Pointer;
import com.jniwrapper.Union;
import com.jniwrapper.UnsignedLong;

final class EpollData extends Union {

    private Pointer.VoidPointer pointer;
    private Int32 fileDescriptor;
    private IntValue cookie;
    private UnsignedLong padding;

    EpollData() {
        pointer = new Pointer.VoidPointer();
        fileDescriptor = new Int32();
        cookie = new IntValue();
        padding = new UnsignedLong();

        setMembers(new NativeObject[]{pointer, fileDescriptor, cookie, padding});
        select(fileDescriptor, false);
    }

    public final void setFileDescriptor(int fd) {
        fileDescriptor.setValue(fd);
    }
}
