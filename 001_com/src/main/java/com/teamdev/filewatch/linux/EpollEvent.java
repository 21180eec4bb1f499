/*
 * Native epoll event record: an event mask followed by EpollData. The no-argument form is an empty
 * receive buffer for epoll_wait, and the two-argument form sets the event bits and the descriptor,
 * as addFd needs for epoll_ctl.
 */
package com.teamdev.filewatch.linux;

import com.jniwrapper.Parameter;
import com.jniwrapper.UnsignedInt;
import com.jniwrapper.CompositeArgument;

final class EpollEvent extends CompositeArgument {
    private UnsignedInt events = new UnsignedInt();
    private EpollData data = new EpollData();

    EpollEvent() throws CloneNotSupportedException {
        setMembers(new Parameter[] {events, data});
    }

    EpollEvent(int mask, int fd) throws CloneNotSupportedException {
        // EPOLLIN | EPOLLPRI | EPOLLERR | EPOLLHUP | EPOLLRDBAND | EPOLLMSG
        events.setValue(1179);

        data.setFileDescriptor(fd);
        setMembers(new Parameter[] {events, data});
    }
}
