/*
 * Receives the record that __lxstat64 writes for one path, so INotifyWatcher can tell directories
 * and symbolic links apart without following links. Only mode is ever read back: isDirectory and
 * isSymbolicLink mask out its file-type bits and compare them with one value each.
 */
package com.teamdev.filewatch.linux;

import com.jniwrapper.Parameter;
import com.jniwrapper.UnsignedInt;
import com.jniwrapper.SignedLong;
import com.jniwrapper.PlatformLong;
import com.jniwrapper.UnsignedShort;
import com.jniwrapper.CompositeArgument;

/**
 * Mirrors the native stat64 record field by field. mode reads correctly only if every earlier
 * field keeps its native size and order, and the whole record must cover the 144 bytes that
 * __lxstat64 version 1 writes on x86_64.
 */
final class StatBuffer extends CompositeArgument {
    private final com.jniwrapper.SignedLong device = new com.jniwrapper.SignedLong();
    private final UnsignedShort inode = new UnsignedShort();
    private final PlatformLong linkCount = new PlatformLong();
    private final UnsignedInt mode = new UnsignedInt();
    private final UnsignedShort userId = new UnsignedShort();
    private final UnsignedInt groupId = new UnsignedInt();
    private final UnsignedInt padding = new UnsignedInt();
    private final SignedLong rdev = new SignedLong();
    private final UnsignedShort blockSize = new UnsignedShort();
    private final SignedLong blockCount = new SignedLong();
    private final PlatformLong accessTime = new PlatformLong();
    private final com.jniwrapper.SignedLong modifyTime = new com.jniwrapper.SignedLong();
    /**
     * The last four members are PipeDescriptors pairs of PlatformLong values, zero at
     * construction, which make up the tail of the record.
     */
    private final PipeDescriptors changeTime = new PipeDescriptors();
    private final PipeDescriptors reserved1 = new PipeDescriptors();
    private final PipeDescriptors reserved2 = new PipeDescriptors();
    private final PipeDescriptors reserved3 = new PipeDescriptors();

    public StatBuffer() throws CloneNotSupportedException {
        setMembers(new Parameter[]{device, inode, linkCount, mode, userId, groupId, padding, rdev,
                blockSize, blockCount, accessTime, modifyTime, changeTime, reserved1, reserved2, reserved3},
                (short) 8);
    }

    /**
     * For example a mode of 0x41ED keeps 0x4000 after masking, so it is a directory, while 0xA1FF
     * keeps 0xA000 and counts as a symbolic link.
     */
    public final boolean isDirectory() {
        long value = mode.getValue();
        return (value & 0xF000) == 0x4000L;
    }

    public final boolean isSymbolicLink() {
        long value = mode.getValue();
        return (value & 0xF000) == 0xA000;
    }

    /**
     * Builds a new StatBuffer with its own freshly made members and fills it through copyFrom, so
     * the copy shares no member objects with this one.
     */
    @Override
    public final Object clone() throws CloneNotSupportedException {
        StatBuffer statBuffer = new StatBuffer();
        statBuffer.copyFrom(this);
        return statBuffer;
    }
}
