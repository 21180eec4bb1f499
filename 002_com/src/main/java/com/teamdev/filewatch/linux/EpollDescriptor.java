/*
 * Holds an epoll instance as its own native value, together with a pipe whose read end is
 * registered in the same instance. add and remove register and drop descriptors; remove also
 * writes to the pipe so that a thread blocked in poll wakes up, and poll then drains those bytes.
 * poll waits for one event using the timeout from setTimeout. closeDescriptor closes both pipe
 * ends before the epoll descriptor.
 */
package com.teamdev.filewatch.linux;

import com.jniwrapper.ArrayValue;
import com.jniwrapper.Function;
import com.jniwrapper.Int32;
import com.jniwrapper.NativePointer;
import com.jniwrapper.Pointer;

import java.util.concurrent.atomic.AtomicInteger;

final class EpollDescriptor extends Int32 {

    private final Function epollCreate;
    private final Function epollCtl;
    private final Function epollWait;
    private final Function closeFunction;

    private final Function pipeFunction;
    private final Function writeFunction;
    private final Function readFunction;

    /**
     * Counts the writes made by remove that poll has not yet read back from the pipe.
     */
    private final AtomicInteger pendingWakeups = new AtomicInteger();

    private final NativePointer opAdd = new NativePointer(1L);
    private final NativePointer opDel = new NativePointer(2L);

    /**
     * Receives the pipe's read end (index 0 of the pipe array), which is the descriptor poll reads
     * back from. Both pipe fields stay -1 when epoll_create or pipe fails.
     */
    private int epollFd = -1;
    private int pipeWriteFd = -1;

    private Int32 timeout;

    @SuppressWarnings({"PointlessBooleanExpression"})
    public EpollDescriptor() {
        super(-1);

        epollCreate = LibC.getInstance().getFunction("epoll_create");
        epollCtl = LibC.getInstance().getFunction("epoll_ctl");
        epollWait = LibC.getInstance().getFunction("epoll_wait");
        closeFunction = LibC.getInstance().getFunction("close");

        pipeFunction = LibC.getInstance().getFunction("pipe");
        writeFunction = LibC.getInstance().getFunction("write");
        readFunction = LibC.getInstance().getFunction("read");

        // epoll_create's result becomes this object's value. A result of -1 leaves isValid false,
        // and then no pipe is made.
        epollCreate.invoke(this, new Int32(3));

        if (isValid() == true) {
            ArrayValue pipes = new ArrayValue(Int32.class, 2);
            NativePointer result = new NativePointer();
            pipeFunction.invoke(result, pipes);
            if (result.getValue() == 0L) {
                epollFd = (int) ((Int32) pipes.getElement(0)).getValue();
                pipeWriteFd = (int) ((Int32) pipes.getElement(1)).getValue();
                add(epollFd);
            }
        }

    }

    public final boolean isValid() {
        return (getValue() != -1L ? true : false);
    }

    public final void add(int descriptor) {
        EpollEvent event = new EpollEvent(1179, descriptor);
        NativePointer result = new NativePointer();
        epollCtl.invoke(result, this, opAdd, new Int32(descriptor), new Pointer(event));
    }

    public final void remove(int descriptor) {
        NativePointer result = new NativePointer();
        Int32 fd = new Int32(descriptor);
        epollCtl.invoke(result, this, opDel, fd, new Pointer.VoidPointer());
        // The bytes written are the descriptor's own value, and poll only reads them back and
        // discards them. Their purpose is to make the registered pipe readable so that a blocked
        // epoll_wait returns.
        writeFunction.invoke(null, new Int32(pipeWriteFd), new Pointer(fd), new NativePointer(fd.size()));
        pendingWakeups.incrementAndGet();
    }

    public final void setTimeout(int timeOutMilliseconds) {
        timeout = new Int32(timeOutMilliseconds);
    }

    public final boolean poll() {
        Int32 result = new Int32();
        EpollEvent event = new EpollEvent();
        // Waits for at most one event, using the timeout last set by setTimeout.
        epollWait.invoke(result, this, new Pointer(event), new Int32(1), timeout);
        // A positive count means a registered descriptor, inotify or the pipe, became ready. Zero
        // means the timeout passed and -1 means an error; both are reported as false.
        if (result.getValue() > 0L) {
            // Consume the bytes written by remove so the pipe is no longer ready.
            int pending = pendingWakeups.getAndSet(0);
            for (int i = 0; i < pending; i++) {
                Int32 buffer = new Int32();
                readFunction.invoke(null, new Int32(epollFd), new Pointer(buffer), new NativePointer(buffer.size()));
            }
            return true;
        } else {
            return false;
        }
    }

    public final boolean closeDescriptor() {
        if (this.isValid()) {
            if (epollFd != -1) {
                closeFunction.invoke(null, new Int32(epollFd));
            }
            if (pipeWriteFd != -1) {
                closeFunction.invoke(null, new Int32(pipeWriteFd));
            }
            NativePointer result = new NativePointer();
            closeFunction.invoke(result, this);
            // Only a successful close resets the value to -1; a failed close leaves the object
            // valid and returns false.
            if(result.getValue() != -1L) {
                setValue(-1L);
                return true;
            } else {
                return false;
            }
        }
        return false;
    }
}
