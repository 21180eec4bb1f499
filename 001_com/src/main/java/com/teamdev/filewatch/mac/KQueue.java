package com.teamdev.filewatch.mac;

import com.jniwrapper.Function;
import com.jniwrapper.ad;
import com.jniwrapper.bw;
import com.jniwrapper.ch;
import com.jniwrapper.z;
import com.teamdev.filewatch.WatchingAttributes;

import java.util.Iterator;
import java.util.Set;

/**
 * The kqueue descriptor itself. kqueue() writes its result into this, and -1 marks a failed or
 * closed queue.
 */
final class KQueue extends ch {
    private final Function keventFunction =
        SystemLibrary.getInstance().getFunction("kevent");

    private static int invalidDescriptor = -1;

    public KQueue()
        throws CloneNotSupportedException {
        super(invalidDescriptor);
        Function kqueueFunction = SystemLibrary.getInstance().getFunction("kqueue");
        kqueueFunction.a(this);
    }

    public final boolean isValid() {
        if (b() != invalidDescriptor)
            return true;
        else
            return false;
    }

    /**
     * Registers every entry in changes and asks for no events back. Throws with the errno text on
     * failure.
     */
    public final void submitChanges(z changes)
        throws CloneNotSupportedException {
        ch returnValue = new ch();
        keventFunction.a(returnValue, new ad[]{
            this, changes,
            new ch(changes.b()),
            new com.jniwrapper.c.a(),
            new ch(),
            new com.jniwrapper.c.a()});
        if (returnValue.b() == -1L) {
            String message = ErrnoMessage.lastErrorMessage();
            throw new RuntimeException(message);
        }
    }

    /**
     * Fills eventBuffer up to its length and returns the count, or -1 on error.
     */
    public final int pollEvents(z eventBuffer)
        throws CloneNotSupportedException {
        ch returnValue = new ch();
        keventFunction.a(returnValue, new ad[]{
            this, new com.jniwrapper.c.a(),
            new ch(),
            eventBuffer,
            new ch(eventBuffer.b()),
            new com.jniwrapper.c.a()});
        return (int)returnValue.b();
    }

    public final void addWatch(FileHandle fd, Set options)
        throws CloneNotSupportedException {
        // NOTE_DELETE | NOTE_WRITE | NOTE_RENAME
        long filter = 35L;
        // With Attributes the mask becomes 43 (35 | 8).
        if (options.contains(WatchingAttributes.Attributes))
            filter |= 8L; // NOTE_ATTRIB

        // EVFILT_VNODE, EV_ADD | EV_ENABLE | EV_CLEAR
        KEventStruct changeEvent = new KEventStruct(fd,
            (short) -4,
            37,
            filter);

        ch returnValue = new ch();
        ch changeCount = new ch(1);
        keventFunction.a(returnValue, new ad[]{
            this, new com.jniwrapper.c(changeEvent),
            changeCount,
            new com.jniwrapper.c.a(),
            new ch(),
            new com.jniwrapper.c.a()});
        if (returnValue.b() == -1L) {
            String message = ErrnoMessage.lastErrorMessage();
            throw new RuntimeException(message);
        }
    }

    /**
     * For each handle, deletes its vnode watch and then closes it. If a deletion fails, the
     * exception leaves that handle and the remaining ones open.
     */
    public final void removeWatches(Set fileHandles) throws CloneNotSupportedException {
        FileHandle fd;
        for (Iterator i = fileHandles.iterator(); i.hasNext(); fd.close()) {
            fd = (FileHandle)i.next();
            // EVFILT_VNODE, EV_DELETE
            KEventStruct changeEvent = new KEventStruct(fd,
                (short) -4,
                2);

            ch returnValue = new ch();
            ch changeCount = new ch(1);
            keventFunction.a(returnValue, new ad[]{
                this, new com.jniwrapper.c(changeEvent),
                changeCount,
                new com.jniwrapper.c.a(),
                new ch(),
                new com.jniwrapper.c.a()});
            if (returnValue.b() == -1L) {
                String message = ErrnoMessage.lastErrorMessage();
                throw new RuntimeException(message);
            }
        }
    }

    /**
     * Resets to -1 only when close succeeds. Returns false when the queue is already closed or
     * close fails.
     */
    public final boolean close()
        throws CloneNotSupportedException {
        if (isValid()) {
            bw returnValue = new bw();
            Function closeFunction = SystemLibrary.getInstance().getFunction("close");
            closeFunction.a(returnValue, this);
            if (returnValue.b() != -1L) {
                a(invalidDescriptor);
                return true;
            }
        }
        return false;
    }
}
