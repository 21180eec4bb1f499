package com.teamdev.filewatch.linux;

import com.jniwrapper.Function;
import com.jniwrapper.an;
import com.jniwrapper.au;
import com.jniwrapper.b;
import com.jniwrapper.m;

/**
 * The descriptor value is the epoll instance, -1 when creation failed. The pipe lets remove wake a
 * blocked poll.
 */
final class EpollDescriptor extends au {

    private final Function epollCreate;
    private final Function epollCtl;
    private final Function epollWait;
    private final Function closeFunction;

    private final Function pipeFunction;
    private final Function writeFunction;

    private final an opAdd = new an(1L);
    private final an opDel = new an(2L);

    private int epollFd = -1;
    private int pipeWriteFd = -1;

    private au eventArray;

    @SuppressWarnings({"PointlessBooleanExpression"})
    public EpollDescriptor() {
        super(-1);

        epollCreate = LibC.isLoaded().a("epoll_create");
        epollCtl = LibC.isLoaded().a("epoll_ctl");
        epollWait = LibC.isLoaded().a("epoll_wait");
        closeFunction = LibC.isLoaded().a("close");

        pipeFunction = LibC.isLoaded().a("pipe");
        writeFunction = LibC.isLoaded().a("write");

        // The argument is only a size hint.
        epollCreate.a(this, new au(3));

        if (isValid() == true) {
            m pipes = new m(au.class, 2);
            an result = new an();
            pipeFunction.a(result, pipes);
            if (result.b() == 0L) {
                // The pipe's read end is kept in epollFd and registered, so a write to the other
                // end makes epoll_wait return.
                epollFd = (int) ((au) pipes.a(0)).b();
                pipeWriteFd = (int) ((au) pipes.a(1)).b();
                add(epollFd);
            }
        }

    }

    public final boolean isValid() {
        return (b() != -1L ? true : false);
    }

    public final void add(int descriptor) {
        EpollEvent event = new EpollEvent(1179, descriptor);
        an result = new an();
        epollCtl.a(result, this, opAdd, new au(descriptor), new b(event));
    }

    public final void remove(int descriptor) {
        an result = new an();
        au fd = new au(descriptor);
        epollCtl.a(result, this, opDel, fd, new b.a());
        // Writing the removed descriptor into the pipe wakes any thread blocked in poll.
        writeFunction.a(null, new au(pipeWriteFd), new b(fd), new an(fd.a()));
    }

    /**
     * The value is the epoll_wait timeout in milliseconds; -1 waits indefinitely.
     */
    public final void allocateEvents(int timeOutMilliseconds) {
        eventArray = new au(timeOutMilliseconds);
    }

    public final boolean poll() {
        au result = new au();
        EpollEvent event = new EpollEvent();
        // Waits for at most one event, using the timeout last set by allocateEvents.
        epollWait.a(result, this, new b(event), new au(1), eventArray);
        if (result.b() > 0L) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean closeDescriptor() {
        if (this.isValid()) {
            // Both pipe ends are closed before epoll, and the value resets to -1 only when that
            // close succeeds.
            if (epollFd != -1) {
                closeFunction.a(null, new au(epollFd));
            }
            if (pipeWriteFd != -1) {
                closeFunction.a(null, new au(pipeWriteFd));
            }
            an result = new an();
            closeFunction.a(result, this);
            if(result.b() != -1L) {
                a(-1L);
                return true;
            } else {
                return false;
            }
        }
        return false;
    }
}
