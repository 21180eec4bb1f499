/*
 * Native buffer that fstat fills for FileHandle. Its members are handed to setMembers in the order
 * of the native stat fields, and that order fixes where each value lands. Only the inode is ever
 * read back; the other fields merely reserve space in the buffer.
 */
package com.teamdev.filewatch.mac;

import com.jniwrapper.Parameter;
import com.jniwrapper.UnsignedInt;
import com.jniwrapper.SignedLong;
import com.jniwrapper.UnsignedShort;
import com.jniwrapper.CompositeArgument;
import com.jniwrapper.NativeInt;
import com.jniwrapper.NativeArray;

final class StatBuffer extends CompositeArgument {
    private final NativeInt dev = new NativeInt();
    /**
     * Read as an unsigned int, so getInode never returns a negative number.
     */
    private final UnsignedInt ino = new UnsignedInt();
    private final UnsignedShort mode = new UnsignedShort();
    private final UnsignedShort nlink = new UnsignedShort();
    private final UnsignedInt uid = new UnsignedInt();
    private final UnsignedInt gid = new UnsignedInt();
    private final NativeInt rdev = new NativeInt();

    /**
     * Each time field is a Timespec of two platform longs.
     */
    private final Timespec atime = new Timespec();
    private final Timespec mtime = new Timespec();
    private final Timespec ctime = new Timespec();

    private final SignedLong size = new SignedLong();
    private final SignedLong blocks = new SignedLong();
    private final UnsignedInt blksize = new UnsignedInt();
    private final UnsignedInt flags = new UnsignedInt();
    private final UnsignedInt gen = new UnsignedInt();

    private final NativeInt lspare = new NativeInt();

    private final NativeArray qspare = new NativeArray(SignedLong.class, 2);

    public StatBuffer()
        throws CloneNotSupportedException {
        setMembers(new Parameter[]{
            dev, ino, mode, nlink, uid, gid, rdev, atime, mtime, ctime, size, blocks, blksize,
            flags, gen, lspare, qspare});
    }

    public final long getInode() {
        return ino.getValue();
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        // Builds a new buffer and copies this buffer's member values into it.
        StatBuffer dst = new StatBuffer();
        dst.copyFrom(this);
        return dst;
    }
}
