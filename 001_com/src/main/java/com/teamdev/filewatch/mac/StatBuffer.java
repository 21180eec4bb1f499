package com.teamdev.filewatch.mac;

import com.jniwrapper.ad;
import com.jniwrapper.ax;
import com.jniwrapper.az;
import com.jniwrapper.bg;
import com.jniwrapper.bp;
import com.jniwrapper.ch;
import com.jniwrapper.z;

/**
 * Mirrors struct stat field by field. Only the inode is read, but every field must keep its order
 * and size. Otherwise ino would not sit at its real offset, or fstat would lack room for the whole
 * struct.
 */
final class StatBuffer extends bp {
    private final ch dev = new ch();
    private final ax ino = new ax();
    private final bg mode = new bg();
    private final bg nlink = new bg();
    private final ax uid = new ax();
    private final ax gid = new ax();
    private final ch rdev = new ch();

    private final Timespec atime = new Timespec();
    private final Timespec mtime = new Timespec();
    private final Timespec ctime = new Timespec();

    private final az size = new az();
    private final az blocks = new az();
    private final ax blksize = new ax();
    private final ax flags = new ax();
    private final ax gen = new ax();

    private final ch lspare = new ch();

    private final z qspare = new z(az.class, 2);

    public StatBuffer()
        throws CloneNotSupportedException {
        a(new ad[]{
            dev, ino, mode, nlink, uid, gid, rdev, atime, mtime, ctime, size, blocks, blksize,
            flags, gen, lspare, qspare});
    }

    public final long getInode() {
        return ino.b();
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        StatBuffer dst = new StatBuffer();
        dst.a(this);
        return dst;
    }
}
