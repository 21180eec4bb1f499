/*
 * Layout of the stat buffer for 32-bit x86, in the member order the native call writes. Only the
 * inherited members are read by this code; the private members hold the space between them.
 */
package com.teamdev.filewatch.linux;

import com.jniwrapper.EightByteBlock;
import com.jniwrapper.IntValue;
import com.jniwrapper.NativeLongValue;
import com.jniwrapper.NativeObject;
import com.jniwrapper.PointerType;
import com.jniwrapper.UnsignedLong;

final class Stat32 extends FileStat {

    private final UnsignedLong device = new UnsignedLong();
    private final PointerType inode = new PointerType();
    private final NativeLongValue linkCount = new NativeLongValue();
    private final PointerType padding = new PointerType();
    private final IntValue rawDevice = new IntValue();
    private final PointerType blockSize = new PointerType();
    private final EightByteBlock blockCount = new EightByteBlock();
    private final UnsignedLong accessTimeNanos = new UnsignedLong();
    private final UnsignedLong statusChangeNanos = new UnsignedLong();

    protected Stat32() {

        // Members are packed with 8-byte alignment, so adding, removing or reordering any member
        // shifts the offset of mode and of everything after it.
        setMembersPacked(new NativeObject[]{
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

    /**
     * Copies the native contents into a fresh instance that has the same layout.
     */
    @Override
    public final Object clone() {
        Stat32 t = new Stat32();
        t.copyFrom(this);
        return t;
    }
}
