/*
 * Keeps one value in a single long that every write replaces whole, whatever its width; each read
 * casts that long down, so mixing widths truncates or sign-extends.
 */
package com.jniwrapper;

/**
 * Holds one value of up to 8 bytes at offset 0. Narrower reads cast the stored long.
 */
final class SingleByteStorage extends AbstractMemoryAccessor {
    private long value;

    public final void writeByte(int offset, byte value) {
        checkOffset(offset);
        // Narrow values are sign-extended: writeByte(0, (byte) -1) then readInt(0) gives -1, while
        // writeInt(0, 0x1234) then readByte(0) gives 0x34.
        this.value = value;
    }

    public final byte readByte(int offset) {
        checkOffset(offset);
        return (byte) value;
    }

    public final void writeShort(int offset, short value) {
        checkOffset(offset);
        this.value = value;
    }

    public final short readShort(int offset) {
        checkOffset(offset);
        return (short) value;
    }

    public final void writeInt(int offset, int value) {
        checkOffset(offset);
        this.value = value;
    }

    public final int readInt(int offset) {
        checkOffset(offset);
        return (int) value;
    }

    public final void writeLong(int offset, long value) {
        checkOffset(offset);
        this.value = value;
    }

    public final long readLong(int offset) {
        checkOffset(offset);
        return value;
    }
}
