/*
 * Native kevent record with the members ident, filter, flags, fflags, data and udata, used both to
 * send changes to a kqueue and to receive events from it. The handle's descriptor goes in ident
 * and its inode in udata. A received event can therefore be turned back into a FileHandle with the
 * same descriptor and inode, and the predicates test single NOTE_ bits of fflags.
 */
package com.teamdev.filewatch.mac;

import com.jniwrapper.Parameter;
import com.jniwrapper.UnsignedInt;
import com.jniwrapper.UnsignedShort;
import com.jniwrapper.CompositeArgument;
import com.jniwrapper.NativeShort;

final class KEventStruct extends CompositeArgument {
    private com.jniwrapper.Pointer.VoidPointer ident = new com.jniwrapper.Pointer.VoidPointer();
    private NativeShort filter = new NativeShort();
    private UnsignedShort flags = new UnsignedShort();
    private UnsignedInt   fflags = new UnsignedInt();
    private com.jniwrapper.Pointer.VoidPointer data   = new com.jniwrapper.Pointer.VoidPointer();
    private com.jniwrapper.Pointer.VoidPointer udata  = new com.jniwrapper.Pointer.VoidPointer();

    /**
     * Empty record, used as the element template for NativeArray buffers and as the target of
     * clone.
     */
    public KEventStruct()
        throws CloneNotSupportedException {
        setMembers(new Parameter[]{ident, filter, flags, fflags, data, udata},
                (short) 4);
    }

    /**
     * Change record with fflags left at zero. It is used for the EVFILT_READ watch on the pipe and
     * for EV_DELETE removals.
     */
    public KEventStruct(FileHandle fd, short filter, int ifflags)
        throws CloneNotSupportedException {
        this.ident.setValue(fd.getValue());
        this.filter.setValue(filter);
        this.flags.setValue(ifflags);
        this.udata.setValue(fd.getInode());

        setMembers(new Parameter[]{ident, this.filter, flags, fflags, data, udata},
                (short) 4);
    }

    // Always EVFILT_VNODE with EV_ADD | EV_ENABLE | EV_CLEAR; filter and flags are ignored.
    public KEventStruct(FileHandle fd, short filter, int flags, long fflags)
        throws CloneNotSupportedException {
        this.ident.setValue(fd.getValue());
        this.filter.setValue(-4);
        this.flags.setValue(37);
        this.fflags.setValue(fflags);
        this.udata.setValue(fd.getInode());

        setMembers(new Parameter[]{ident, this.filter, this.flags, this.fflags, data, udata},
                (short) 4);
    }

    /**
     * The descriptor is narrowed back to int, and udata returns the inode that was stored at
     * registration.
     */
    public final FileHandle getDescriptor() {
        return new FileHandle((int)ident.getValue(), udata.getValue());
    }

    // NOTE_WRITE
    public final boolean isWritten() {
        if ((fflags.getValue() & 2L) != 0L)
            return true;
        else
            return false;
    }

    // NOTE_DELETE
    public final boolean isDeleted() {
        if ((fflags.getValue() & 1L) != 0L)
            return true;
        else
            return false;
    }

    // NOTE_ATTRIB
    public final boolean isAttributeChanged() {
        if ((fflags.getValue() & 8L) != 0L)
            return true;
        else
            return false;
    }

    // NOTE_RENAME
    public final boolean isRenamed() {
        if ((fflags.getValue() & 0x20L) != 0L)
            return true;
        else
            return false;
    }

    /**
     * Builds a new empty record and copies this record's member values into it.
     */
    @Override
    public final Object clone()
            throws CloneNotSupportedException {
        KEventStruct dst = new KEventStruct();
        dst.copyFrom(this);
        return dst;
    }
}
