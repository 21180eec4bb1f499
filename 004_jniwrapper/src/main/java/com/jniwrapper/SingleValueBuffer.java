/*
 * A buffer holding a single long. Each write stores its argument widened to long and each read
 * casts it back, after checkOffset validates the index. For example, writeInt(0x1234) followed by
 * readByte returns 0x34.
 */
package com.jniwrapper;

public class SingleValueBuffer extends AbstractBuffer {
    /**
     * The one storage cell shared by all widths, so any write replaces what every read returns.
     */
    private long value;

    public final void writeInt(int index, int value) {
        checkOffset(index);
        this.value = value;
    }

    public final int readInt(int index) {
        checkOffset(index);
        return (int) value;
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
        return (byte) value;
    }

    public final void writeShort(int index, short value) {
        checkOffset(index);
        this.value = value;
    }

    public final short readShort(int index) {
        checkOffset(index);
        return (short) value;
    }

    public final void writeByte(int index, byte value) {
        checkOffset(index);
        this.value = value;
    }
}
