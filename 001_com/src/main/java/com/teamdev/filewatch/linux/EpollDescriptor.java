/*
 * Owns an epoll instance, whose descriptor is this object's own value, plus a pipe whose read end
 * is in the epoll set. addFd registers descriptors, poll blocks until one is ready, and removeFd
 * drops one and writes to the pipe so a blocked poll returns. close releases the pipe and the
 * epoll descriptor.
 */
package com.teamdev.filewatch.linux;

import com.jniwrapper.Function;
import com.jniwrapper.NativeLong;
import com.jniwrapper.NativeInt;
import com.jniwrapper.NativeArray;

final class EpollDescriptor extends NativeInt {
    private final Function epollCreateFunction;
    private final Function epollCtlFunction;
    private final Function epollWaitFunction;
    private final Function closeFunction;
    private final Function pipeFunction;
    private final Function writeFunction;

    private final NativeLong ctlAddOp = new NativeLong(1L);
    private final NativeLong ctlDelOp = new NativeLong(2L);

    /**
     * Both pipe ends stay -1 when epoll_create or pipe fails, and close then skips them.
     */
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

        // epoll_create writes its result into this object, so a failure leaves -1 and isValid
        // false, and no pipe is made.
        epollCreateFunction.invoke(this, new NativeInt(3));

        if (isValid()) {
            // Create pipe
            NativeArray pipe = new NativeArray(NativeInt.class, 2);
            NativeLong rc = new NativeLong();
            pipeFunction.invoke(rc, pipe);
            if (rc.getValue() == 0) {
                // pipe puts the read end in element 0 and the write end in element 1.
                readPipeFd = (int) ((NativeInt) pipe.getElement(0)).getValue();
                writePipeFd = (int) ((NativeInt) pipe.getElement(1)).getValue();

                addFd(readPipeFd);
            }
        }
    }

    public final boolean isValid() {
        return getValue() != -1L;
    }

    public final void addFd(int fd) throws CloneNotSupportedException {
        EpollEvent ee = new EpollEvent(1179, fd);

        NativeLong rc = new NativeLong();
        epollCtlFunction.invoke(rc, this, ctlAddOp, new NativeInt(fd), new com.jniwrapper.Pointer(ee));
    }

    public final void removeFd(int fd) throws CloneNotSupportedException {
        NativeLong rc = new NativeLong();
        NativeInt nativeFd = new NativeInt(fd);
        epollCtlFunction.invoke(rc, this, ctlDelOp, nativeFd, new com.jniwrapper.Pointer.VoidPointer());

        // These bytes make the registered read end readable, which wakes a poll call blocked with
        // no timeout.
        writeFunction.invoke(null, new NativeInt(writePipeFd), new com.jniwrapper.Pointer(nativeFd), new NativeLong(nativeFd.getSize()));
    }

    public final boolean poll() throws CloneNotSupportedException {
        NativeInt rc = new NativeInt();

        EpollEvent event = new EpollEvent();
        // Waits without a timeout for at most one event; an error or a zero count both give false.
        epollWaitFunction.invoke(rc, this, new com.jniwrapper.Pointer(event), new NativeInt(1), new NativeInt(-1));

        return rc.getValue() > 0;
    }

    public final boolean close() throws CloneNotSupportedException {
        if (isValid()) {
            if (readPipeFd != -1) {
                closeFunction.invoke(null, new NativeInt(readPipeFd));
            }

            if (writePipeFd != -1) {
                closeFunction.invoke(null, new NativeInt(writePipeFd));
            }

            NativeLong rc = new NativeLong();

            // Only a successful close resets the value and returns true; an already invalid
            // descriptor or a failing close gives false.
            closeFunction.invoke(rc, this);
            if (rc.getValue() != -1) {
                setValue(-1L);

                return true;
            }
        }

        return false;
    }
}
