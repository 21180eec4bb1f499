package com.teamdev.filewatch.linux;

import com.jniwrapper.ad;
import com.jniwrapper.ax;
import com.jniwrapper.bp;

/**
 * Native epoll_event layout: events first, then data. Reordering them breaks epoll_ctl and
 * epoll_wait.
 */
final class EpollEvent extends bp {
    private ax events = new ax();
    private EpollData data = new EpollData();

    /**
     * Empty event, used as the output slot for epoll_wait.
     */
    EpollEvent() throws CloneNotSupportedException {
        a(new ad[] {events, data});
    }

    EpollEvent(int mask, int fd) throws CloneNotSupportedException {
        // EPOLLIN | EPOLLPRI | EPOLLERR | EPOLLHUP | EPOLLRDBAND | EPOLLMSG
        events.a(1179);

        data.setFileDescriptor(fd);
        a(new ad[] {events, data});
    }
}
