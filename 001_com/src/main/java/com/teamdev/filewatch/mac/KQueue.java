/*
 * Owns a kqueue descriptor and makes kevent calls on it. It submits a prepared change list, adds
 * or deletes one vnode watch per handle, and collects pending events into a caller's buffer. A
 * failed change call becomes a RuntimeException carrying the strerror text of errno, while
 * pollEvents returns kevent's raw result.
 */
package com.teamdev.filewatch.mac;

import com.jniwrapper.Function;
import com.jniwrapper.Parameter;
import com.jniwrapper.NativeLong;
import com.jniwrapper.NativeInt;
import com.jniwrapper.NativeArray;
import com.teamdev.filewatch.WatchingAttributes;

import java.util.Iterator;
import java.util.Set;

final class KQueue extends NativeInt {
    /**
     * kevent is looked up once per queue and shared by all calls.
     */
    private final Function keventFunction =
        SystemLibrary.getInstance().getFunction("kevent");

    private static int invalidDescriptor = -1;

    public KQueue()
        throws CloneNotSupportedException {
        super(invalidDescriptor);
        Function kqueueFunction = SystemLibrary.getInstance().getFunction("kqueue");
        // kqueue() writes the new descriptor into this queue. A result of -1 leaves the queue
        // invalid, and callers check isValid.
        kqueueFunction.invoke(this);
    }

    public final boolean isValid() {
        if (getValue() != invalidDescriptor)
            return true;
        else
            return false;
    }

    /**
     * The whole array is the change list and no event list is given, so kevent only applies the
     * changes.
     */
    public final void submitChanges(NativeArray changes)
        throws CloneNotSupportedException {
        NativeInt returnValue = new NativeInt();
        keventFunction.invoke(returnValue, new Parameter[]{
            this, changes,
            new NativeInt(changes.getLength()),
            new com.jniwrapper.Pointer.VoidPointer(),
            new NativeInt(),
            new com.jniwrapper.Pointer.VoidPointer()});
        if (returnValue.getValue() == -1L) {
            String message = ErrnoMessage.lastErrorMessage();
            throw new RuntimeException(message);
        }
    }

    /**
     * No changes are passed, and the buffer is the event list with its length as capacity. The
     * result is the count filled, such as 3 for three entries of a 100-slot buffer, or -1 on
     * error.
     */
    public final int pollEvents(NativeArray eventBuffer)
        throws CloneNotSupportedException {
        NativeInt returnValue = new NativeInt();
        keventFunction.invoke(returnValue, new Parameter[]{
            this, new com.jniwrapper.Pointer.VoidPointer(),
            new NativeInt(),
            eventBuffer,
            new NativeInt(eventBuffer.getLength()),
            new com.jniwrapper.Pointer.VoidPointer()});
        return (int)returnValue.getValue();
    }

    /**
     * The mask sent in fflags is 35, or 43 when Attributes is set. The handle's inode travels in
     * udata.
     */
    public final void addWatch(FileHandle fd, Set options)
        throws CloneNotSupportedException {
        // NOTE_DELETE | NOTE_WRITE | NOTE_RENAME
        long filter = 35L;
        if (options.contains(WatchingAttributes.Attributes))
            filter |= 8L; // NOTE_ATTRIB

        // EVFILT_VNODE, EV_ADD | EV_ENABLE | EV_CLEAR
        KEventStruct changeEvent = new KEventStruct(fd,
            (short) -4,
            37,
            filter);

        NativeInt returnValue = new NativeInt();
        NativeInt changeCount = new NativeInt(1);
        keventFunction.invoke(returnValue, new Parameter[]{
            this, new com.jniwrapper.Pointer(changeEvent),
            changeCount,
            new com.jniwrapper.Pointer.VoidPointer(),
            new NativeInt(),
            new com.jniwrapper.Pointer.VoidPointer()});
        if (returnValue.getValue() == -1L) {
            String message = ErrnoMessage.lastErrorMessage();
            throw new RuntimeException(message);
        }
    }

    /**
     * Sends one EV_DELETE change per handle and closes the handle in the loop's update step, which
     * runs only after the call succeeds. An error throws before that handle is closed and leaves
     * the remaining handles open.
     */
    public final void removeWatches(Set fileHandles) throws CloneNotSupportedException {
        FileHandle fd;
        for (Iterator i = fileHandles.iterator(); i.hasNext(); fd.close()) {
            fd = (FileHandle)i.next();
            // EVFILT_VNODE, EV_DELETE
            KEventStruct changeEvent = new KEventStruct(fd,
                (short) -4,
                2);

            NativeInt returnValue = new NativeInt();
            NativeInt changeCount = new NativeInt(1);
            keventFunction.invoke(returnValue, new Parameter[]{
                this, new com.jniwrapper.Pointer(changeEvent),
                changeCount,
                new com.jniwrapper.Pointer.VoidPointer(),
                new NativeInt(),
                new com.jniwrapper.Pointer.VoidPointer()});
            if (returnValue.getValue() == -1L) {
                String message = ErrnoMessage.lastErrorMessage();
                throw new RuntimeException(message);
            }
        }
    }

    public final boolean close()
        throws CloneNotSupportedException {
        if (isValid()) {
            NativeLong returnValue = new NativeLong();
            Function closeFunction = SystemLibrary.getInstance().getFunction("close");
            closeFunction.invoke(returnValue, this);
            // The descriptor is reset to -1 only after a successful close, so repeated calls
            // return false.
            if (returnValue.getValue() != -1L) {
                setValue(invalidDescriptor);
                return true;
            }
        }
        return false;
    }
}
