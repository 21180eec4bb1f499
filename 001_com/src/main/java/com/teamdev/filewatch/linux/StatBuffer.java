package com.teamdev.filewatch.linux;

import com.jniwrapper.ad;
import com.jniwrapper.ax;
import com.jniwrapper.az;
import com.jniwrapper.ba;
import com.jniwrapper.bg;
import com.jniwrapper.bp;

/**
 * Mirrors the native stat64 record field by field. mode reads correctly only if every earlier
 * field keeps its native size and order.
 */
final class StatBuffer extends bp {
    private final com.jniwrapper.d device = new com.jniwrapper.d();
    private final bg inode = new bg();
    private final ba linkCount = new ba();
    private final ax mode = new ax();
    private final bg userId = new bg();
    private final ax groupId = new ax();
    private final ax padding = new ax();
    private final ax rdev = new ax();
    private final bg blockSize = new bg();
    private final az blockCount = new az();
    private final ba accessTime = new ba();
    private final com.jniwrapper.d modifyTime = new com.jniwrapper.d();
    private final PipeDescriptors changeTime = new PipeDescriptors();
    private final PipeDescriptors reserved1 = new PipeDescriptors();
    private final PipeDescriptors reserved2 = new PipeDescriptors();
    private final com.jniwrapper.d reserved3 = new com.jniwrapper.d();

    public StatBuffer() throws CloneNotSupportedException {
        a(new ad[]{device, inode, linkCount, mode, userId, groupId, padding, rdev,
                blockSize, blockCount, accessTime, modifyTime, changeTime, reserved1, reserved2, reserved3},
                (short) 8);
    }

    /**
     * Keeps the S_IFMT type bits and compares them with S_IFDIR.
     */
    public final boolean isDirectory() {
        long value = mode.b();
        return (value & 0xF000) == 0x4000L;
    }

    /**
     * Same test against S_IFLNK.
     */
    public final boolean isSymbolicLink() {
        long value = mode.b();
        return (value & 0xF000) == 0xA000;
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        StatBuffer statBuffer = new StatBuffer();
        statBuffer.a(this);
        return statBuffer;
    }
}
