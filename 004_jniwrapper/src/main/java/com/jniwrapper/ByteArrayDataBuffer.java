/*
 * Implements the DataBuffer contract directly on a Java byte array, so every read and write is a
 * plain array access at an absolute offset. Multi-byte values are stored little-endian, lowest
 * byte first, and reads rebuild them by masking each byte with 0xff before shifting so negative
 * bytes do not sign-extend into higher bits. Pointers go through the int methods as four bytes,
 * and resize is the only call that replaces the backing array.
 */
package com.jniwrapper;

/**
 * Implementation of DataBuffer from byte array.
  * <p/>
 */

public class ByteArrayDataBuffer implements DataBuffer {
    /**
     * Holds the caller's array itself, so writes show in that array until resize replaces it.
     * Out-of-range offsets throw ArrayIndexOutOfBoundsException.
     */
    private byte[] data;

    /**
     * Create new DataBuffer from byte array.
     *
     * @param bytes - bytes
     */
    public ByteArrayDataBuffer(byte[] bytes) {
        data = bytes;
    }



    public final void writeByte(int offset, byte value) {
        data[offset] = value;
    }

    public final byte readByte(int offset) {
        return data[offset];
    }

    public final void writeShort(int offset, short value) {
        // Little-endian: for value 0x1234, offset gets 0x34 and offset + 1 gets 0x12; the cast to
        // byte keeps only the low 8 bits of each shift.
        data[offset] = (byte) value;
        data[offset + 1] = (byte) (value >> 8);
    }

    public final short readShort(int offset) {
        // Without the 0xff masks a stored byte 0xFF would widen to -1 and set every high bit; with
        // them, bytes FF 00 read back as 255.
        return (short) ((((short) data[offset ]) & 0xff) | ((((short) data[offset + 1]) & 0xff) << 8));
    }


    public final void writeInt(int offset, int value) {
        // writeInt(0, 0x12345678) stores 78 56 34 12 at offsets 0 to 3.
        data[offset] = (byte) value;
        data[offset + 1] = (byte) (value >> 8);
        data[offset + 2] = (byte) (value >> 16);
        data[offset + 3] = (byte) (value >> 24);
    }

    public final int readInt(int offset) {
        return (data[offset] & 0xff) | ((data[offset + 1] & 0xff) << 8)
                | ((data[offset + 2] & 0xff) << 16) | ((data[offset+ 3] & 0xff) << 24);
    }

    public final void writeLong(int offset, long value) {
        data[offset] = (byte) value;
        data[offset + 1] = (byte) (value >> 8);
        data[offset + 2] = (byte) (value >> 16);
        data[offset + 3] = (byte) (value >> 24);
        data[offset + 4] = (byte) (value >> 32);
        data[offset + 5] = (byte) (value >> 40);
        data[offset + 6] = (byte) (value >> 48);
        data[offset + 7] = (byte) (value >> 56);
    }

    public final long readLong(int offset) {
        // Each byte is cast to long and masked with 0xffL before shifting, because an int shifted
        // by 32 or more wraps its shift distance and would lose the upper four bytes.
        return (((long) data[offset]) & 0xffL) | ((((long) data[offset + 1]) & 0xffL) << 8)
                | ((((long) data[offset + 2]) & 0xffL) << 16) | ((((long) data[offset+ 3]) & 0xffL) << 24)
                | ((((long) data[offset + 4]) & 0xffL) << 32) | ((((long) data[offset + 5]) & 0xffL) << 40)
                | ((((long) data[offset + 6]) & 0xffL) << 48) | ((((long) data[offset + 7]) & 0xffL) << 56);
    }

    /**
     * Keeps only the low 32 bits, little-endian as in writeInt.
     */
    public final void writePointer(int offset, long value) {
        writeInt(offset,(int) value);
    }

    public final long readPointer(int offset) {
        return readInt(offset);
    }

    public final void writeByteArray(int offset, byte[] value, int valueOffset, int length) {
        System.arraycopy(value,valueOffset,data,offset,length);
    }

    public final void readByteArray(int offset, byte[] dest, int destOffset, int destLength) {
        System.arraycopy(data,offset,dest,destOffset,destLength);
    }

    public final void writeByteArray(int offset, byte[] array) {
        writeByteArray(offset, array, 0, array.length);
    }

    /**
     * Returns a newly allocated array, so later writes to this buffer do not change it.
     */
    public final byte[] readByteArray(int offset, int length) {
        byte[] b = new byte[length];
        readByteArray(offset,b,0,length);
        return b;
    }

    public final void resize(int newLength) {
        if (newLength != data.length) {
            byte[] newData = new byte[newLength];
            // Growing keeps all old bytes and zero-fills the rest; shrinking keeps only the first
            // newLength bytes, so 8 to 4 keeps bytes 0 to 3. Asking for the current length keeps
            // the same array.
            System.arraycopy(data, 0, newData, 0, Math.min(newLength, data.length));
            data = newData;
        }
    }
}
