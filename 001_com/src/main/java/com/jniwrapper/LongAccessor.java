package com.jniwrapper;

/**
 * All offsets share one long after checkOffset. Narrower getters truncate, so 0x1FF read as a byte
 * is -1. Narrower setters sign-extend, so setByte((byte) -1) stores -1L.
 */
final class LongAccessor extends Accessor {
    private long value;

    public final void writeInt(int index, int value) {
        checkOffset(index);
        this.value = value;
    }

    public final int readInt(int index) {
        checkOffset(index);
        return (int)value;
    }

    public final void writeLong(int index, long value) {
        checkOffset(index);
        this.value = value;
    }

    public final long readLong(int index) {
        checkOffset(index);
        return value;
    }

    public final byte readByte(int index) {
        checkOffset(index);
        return (byte)value;
    }

    public final void writeShort(int index, short value) {
        checkOffset(index);
        this.value = value;
    }

    public final short readShort(int index) {
        checkOffset(index);
        return (short)value;
    }

    public final void writeByte(int index, byte value) {
        checkOffset(index);
        this.value = value;
    }
}
