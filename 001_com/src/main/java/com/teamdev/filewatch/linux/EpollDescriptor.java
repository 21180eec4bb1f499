package com.teamdev.filewatch.linux;

import com.jniwrapper.Function;
import com.jniwrapper.bw;
import com.jniwrapper.ch;
import com.jniwrapper.z;

/**
 * epoll set holding the inotify descriptor plus the read end of a private pipe. Writing to the
 * pipe wakes a blocked poll.
 */
final class EpollDescriptor extends ch {
    private final Function epollCreateFunction;
    private final Function epollCtlFunction;
    private final Function epollWaitFunction;
    private final Function closeFunction;
    private final Function pipeFunction;
    private final Function writeFunction;

    /**
     * EPOLL_CTL_ADD and EPOLL_CTL_DEL.
     */
    private final bw ctlAddOp = new bw(1L);
    private final bw ctlDelOp = new bw(2L);

    private int readPipeFd = -1;
    private int writePipeFd = -1;

    public EpollDescriptor() throws CloneNotSupportedException {
        super(-1);

        LibC libC = LibC.getInstance();
        epollCreateFunction = libC.getFunction("epoll_create");
        epollCtlFunction = libC.getFunction("epoll_ctl");
        epollWaitFunction = libC.getFunction("epoll_wait");
        closeFunction = libC.getFunction("close");
        pipeFunction = libC.getFunction("pipe");
        writeFunction = libC.getFunction("write");

        // The size argument is only a hint but must be positive.
        epollCreateFunction.a(this, new ch(3));

        if (isValid()) {
            // Create pipe
            z pipe = new z(ch.class, 2);
            bw rc = new bw();
            pipeFunction.a(rc, pipe);
            // If pipe fails, both pipe fields stay -1 and stopping cannot wake a blocked poll.
            if (rc.b() == 0) {
                readPipeFd = (int) ((ch) pipe.b(0)).b();
                writePipeFd = (int) ((ch) pipe.b(1)).b();

                addFd(readPipeFd);
            }
        }
    }

    public final boolean isValid() {
        return b() != -1L;
    }

    public final void addFd(int fd) throws CloneNotSupportedException {
        EpollEvent ee = new EpollEvent(1179, fd);

        bw rc = new bw();
        epollCtlFunction.a(rc, this, ctlAddOp, new ch(fd), new com.jniwrapper.c(ee));
    }

    public final void removeFd(int fd) throws CloneNotSupportedException {
        bw rc = new bw();
        ch nativeFd = new ch(fd);
        epollCtlFunction.a(rc, this, ctlDelOp, nativeFd, new com.jniwrapper.c.a());

        // Wakes any thread blocked in poll. poll has no timeout and would otherwise keep waiting
        // after the descriptor is removed.
        writeFunction.a(null, new ch(writePipeFd), new com.jniwrapper.c(nativeFd), new bw(nativeFd.a()));
    }

    public final boolean poll() throws CloneNotSupportedException {
        ch rc = new ch();

        EpollEvent event = new EpollEvent();
        // Timeout -1 waits indefinitely for one event; the event contents are not inspected.
        epollWaitFunction.a(rc, this, new com.jniwrapper.c(event), new ch(1), new ch(-1));

        // An error (-1) and zero events both report false.
        return rc.b() > 0;
    }

    /**
     * Closes the pipe ends before the set itself. Returns true only when the epoll descriptor
     * closed.
     */
    public final boolean close() throws CloneNotSupportedException {
        if (isValid()) {
            if (readPipeFd != -1) {
                closeFunction.a(null, new ch(readPipeFd));
            }

            if (writePipeFd != -1) {
                closeFunction.a(null, new ch(writePipeFd));
            }

            bw rc = new bw();

            closeFunction.a(rc, this);
            if (rc.b() != -1) {
                a(-1L);

                return true;
            }
        }

        return false;
    }
}
