/*
 * Native epoll event structure: an event mask followed by the data union. The no-argument form is
 * an empty buffer for epoll_wait to fill; the other form stores a fixed mask and the descriptor to
 * register.
 */
package com.teamdev.filewatch.linux;

import com.jniwrapper.IntValue;
import com.jniwrapper.NativeObject;
import com.jniwrapper.Structure;

final class EpollEvent extends Structure {

    private IntValue events;
    private EpollData data;

    EpollEvent() {
        events = new IntValue();
        data = new EpollData();

        setMembers(new NativeObject[]{events, data});
    }

    EpollEvent(int mask, int descriptor) {
        events = new IntValue();
        events.setValue(1179);
        data = new EpollData();
        data.setFileDescriptor(descriptor);
        setMembers(new NativeObject[]{events, data});
    }

}
