package com.teamdev.filewatch.linux;

import com.jniwrapper.an;
import com.jniwrapper.ca;
import com.jniwrapper.cr;
import com.jniwrapper.p;

/**
 * The member order follows the x86_64 struct filled by __lxstat64 with version 1. Only mode is
 * read, but the offsets must stay as they are.
 */
final class Stat64 extends FileStat {

    private final cr device = new cr();
    private final cr inode = new cr();
    private final cr linkCount = new cr();
    private final an padding = new an();
    private final cr rawDevice = new cr();
    private final ca blockSize = new ca();
    private final ca blockCount = new ca();
    private final ca accessTimeNanos = new ca();
    private final ca modifyTimeNanos = new ca();
    private final ca statusChangeNanos = new ca();

    protected Stat64() {

        a(new p[]{
                device,
                inode,
                linkCount,
                mode,
                uid,
                gid,
                padding,
                rawDevice,
                blockSize,
                size2,
                blockCount,
                accessTime,
                modifyTime,
                changeTime,
                accessTimeNanos,
                modifyTimeNanos,
                statusChangeNanos},
                (short) 8);
    }

    @Override
    public final Object clone() {
        Stat64 t = new Stat64();
        t.a(this);
        return t;
    }
}
