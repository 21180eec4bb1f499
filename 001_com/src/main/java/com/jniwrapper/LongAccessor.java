package com.jniwrapper;

/**
 * All indices share one long after checkIndex. Narrower getters truncate, so 0x1FF read as a byte
 * is -1. Narrower setters sign-extend, so setByte((byte) -1) stores -1L.
 */
final class LongAccessor extends Accessor {
    private long value;

    public final void setInt(int index, int value) {
        checkIndex(index);
        this.value = value;
    }

    public final int getInt(int index) {
        checkIndex(index);
        return (int)value;
    }

    public final void setLong(int index, long value) {
        checkIndex(index);
        this.value = value;
    }

    public final long getLong(int index) {
        checkIndex(index);
        return value;
    }

    public final byte getByte(int index) {
        checkIndex(index);
        return (byte)value;
    }

    public final void setShort(int index, short value) {
        checkIndex(index);
        this.value = value;
    }

    public final short getShort(int index) {
        checkIndex(index);
        return (short)value;
    }

    public final void setByte(int index, byte value) {
        checkIndex(index);
        this.value = value;
    }
}
