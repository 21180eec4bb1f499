package com.teamdev.filewatch.linux;

import com.jniwrapper.ah;
import com.jniwrapper.by;
import com.jniwrapper.p;

/**
 * Laid out as the event mask followed by the data. The two-argument form always sets the same
 * mask.
 */
final class EpollEvent extends ah {

    private by events;
    private EpollData data;

    EpollEvent() {
        events = new by();
        data = new EpollData();

        a(new p[]{events, data});
    }

    EpollEvent(int mask, int descriptor) {
        events = new by();
        events.a(1179);
        data = new EpollData();
        data.setFileDescriptor(descriptor);
        a(new p[]{events, data});
    }

}
