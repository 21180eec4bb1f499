package com.teamdev.filewatch.mac;

import com.jniwrapper.ad;
import com.jniwrapper.ax;
import com.jniwrapper.bg;
import com.jniwrapper.bp;
import com.jniwrapper.cl;

/**
 * Mirrors struct kevent: ident, filter, flags, fflags, data, udata, in this order. udata carries
 * the inode so an event can be matched to the handle that registered it.
 */
final class KEventStruct extends bp {
    private com.jniwrapper.c.a ident = new com.jniwrapper.c.a();
    private cl filter = new cl();
    private bg flags = new bg();
    private ax   fflags = new ax();
    private com.jniwrapper.c.a data   = new com.jniwrapper.c.a();
    private com.jniwrapper.c.a udata  = new com.jniwrapper.c.a();

    public KEventStruct()
        throws CloneNotSupportedException {
        a(new ad[]{ident, filter, flags, fflags, data, udata},
                (short) 4);
    }

    /**
     * Used for the pipe's read watch and for EV_DELETE. fflags stays zero.
     */
    public KEventStruct(FileHandle fd, short filter, int ifflags)
        throws CloneNotSupportedException {
        this.ident.a(fd.b());
        this.filter.a(filter);
        this.flags.a(ifflags);
        this.udata.a(fd.getInode());

        a(new ad[]{ident, this.filter, flags, fflags, data, udata},
                (short) 4);
    }

    // Always EVFILT_VNODE with EV_ADD | EV_ENABLE | EV_CLEAR; filter and flags are ignored.
    public KEventStruct(FileHandle fd, short filter, int flags, long fflags)
        throws CloneNotSupportedException {
        this.ident.a(fd.b());
        this.filter.a(-4);
        this.flags.a(37);
        this.fflags.a(fflags);
        this.udata.a(fd.getInode());

        a(new ad[]{ident, this.filter, this.flags, this.fflags, data, udata},
                (short) 4);
    }

    /**
     * Rebuilds a handle from ident and udata. It is a new instance, but closing it closes the real
     * descriptor.
     */
    public final FileHandle getDescriptor() {
        return new FileHandle((int)ident.b(), udata.b());
    }

    // NOTE_WRITE
    public final boolean isWritten() {
        if ((fflags.b() & 2L) != 0L)
            return true;
        else
            return false;
    }

    // NOTE_DELETE
    public final boolean isDeleted() {
        if ((fflags.b() & 1L) != 0L)
            return true;
        else
            return false;
    }

    // NOTE_ATTRIB
    public final boolean isAttributeChanged() {
        if ((fflags.b() & 8L) != 0L)
            return true;
        else
            return false;
    }

    // NOTE_RENAME
    public final boolean isRenamed() {
        if ((fflags.b() & 0x20L) != 0L)
            return true;
        else
            return false;
    }

    @Override
    public final Object clone()
            throws CloneNotSupportedException {
        // Copies into a fresh struct of the same layout.
        KEventStruct dst = new KEventStruct();
        dst.a(this);
        return dst;
    }
}
