package com.teamdev.filewatch.linux;

import com.jniwrapper.ab;
import com.jniwrapper.ba;
import com.jniwrapper.by;
import com.jniwrapper.ca;
import com.jniwrapper.p;
import com.jniwrapper.y;

/**
 * The member order follows the i386 struct filled by __lxstat64 with version 3. Only mode is read,
 * but every field keeps its offset, so none may be removed or reordered.
 */
final class Stat32 extends FileStat {

    private final ba device = new ba();
    private final ab inode = new ab();
    private final ca linkCount = new ca();
    private final ab padding = new ab();
    private final by rawDevice = new by();
    private final ab blockSize = new ab();
    private final y blockCount = new y();
    private final ba accessTimeNanos = new ba();
    private final ba statusChangeNanos = new ba();

    protected Stat32() {

        a(new p[]{
                device,
                inode,
                linkCount,
                mode,
                padding,
                uid,
                gid,
                rawDevice,
                blockSize,
                blockCount,
                size2,
                accessTimeNanos,
                accessTime,
                modifyTime,
                changeTime,
                statusChangeNanos},
                (short) 8);
    }

    @Override
    public final Object clone() {
        Stat32 t = new Stat32();
        t.a(this);
        return t;
    }
}
