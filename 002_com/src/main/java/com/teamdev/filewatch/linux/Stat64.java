/*
 * Layout of the stat buffer for x86-64. Its members are native-long sized where Stat32 uses other
 * types, so its offsets differ from Stat32's. Only the inherited members are read here; the
 * private ones reserve the space in between.
 */
package com.teamdev.filewatch.linux;

import com.jniwrapper.NativeLongValue;
import com.jniwrapper.NativeObject;
import com.jniwrapper.UnsignedNativeLong;
import com.jniwrapper.NativePointer;

final class Stat64 extends FileStat {

    private final UnsignedNativeLong device = new UnsignedNativeLong();
    private final UnsignedNativeLong inode = new UnsignedNativeLong();
    private final UnsignedNativeLong linkCount = new UnsignedNativeLong();
    private final NativePointer padding = new NativePointer();
    private final UnsignedNativeLong rawDevice = new UnsignedNativeLong();
    private final NativeLongValue blockSize = new NativeLongValue();
    private final NativeLongValue blockCount = new NativeLongValue();
    private final NativeLongValue accessTimeNanos = new NativeLongValue();
    private final NativeLongValue modifyTimeNanos = new NativeLongValue();
    private final NativeLongValue statusChangeNanos = new NativeLongValue();

    protected Stat64() {

        // Here uid and gid come right after mode and the padding follows them, unlike Stat32. The
        // order and the 8-byte packing must match what the native call writes, or mode is read
        // from the wrong bytes.
        setMembersPacked(new NativeObject[]{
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
        t.copyFrom(this);
        return t;
    }
}
