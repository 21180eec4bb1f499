/*
 * Big-endian DataBuffer over a Java byte array: multi-byte values are stored most significant byte
 * first from the given offset, whatever the host byte order. The array is kept by reference, so
 * writes show up in the caller's array until resize swaps in a new one. Out-of-range offsets are
 * caught only by Java's array bounds checks.
 */
package com.jniwrapper;

public class ByteArrayBufferBE implements DataBuffer {
    private byte[] bytes;

    public ByteArrayBufferBE(byte[] bytes) {
        this.bytes = bytes;
    }

    public final void writeByte(int offset, byte value) {
        bytes[offset] = value;
    }

    public final byte readByte(int offset) {
        return bytes[offset];
    }

    public final void writeShort(int offset, short value) {
        bytes[offset + 1] = (byte) value;
        bytes[offset] = (byte) (value >> 8);
    }

    /**
     * Each byte is masked with 0xff before the bytes are combined, so a negative byte does not
     * sign-extend over the other byte.
     */
    public final short readShort(int offset) {
        return (short) ((bytes[offset + 1] & 0xff) | (bytes[offset] & 0xff) << 8);
    }

    /**
     * For example, writeInt(0, 0x01020304) leaves bytes 01 02 03 04 at offsets 0 to 3. Each byte
     * cast keeps only the low eight bits of its shift.
     */
    public final void writeInt(int offset, int value) {
        bytes[offset + 3] = (byte) value;
        bytes[offset + 2] = (byte) (value >> 8);
        bytes[offset + 1] = (byte) (value >> 16);
        bytes[offset] = (byte) (value >> 24);
    }

    public final int readInt(int offset) {
        return
                (bytes[offset + 3] & 0xff) |
                        (bytes[offset + 2] & 0xff) << 8 |
                        (bytes[offset + 1] & 0xff) << 16 |
                        (bytes[offset] & 0xff) << 24;
    }

    public final void writeLong(int offset, long value) {
        bytes[offset + 7] = (byte) value;
        bytes[offset + 6] = (byte) (value >> 8);
        bytes[offset + 5] = (byte) (value >> 16);
        bytes[offset + 4] = (byte) (value >> 24);
        bytes[offset + 3] = (byte) (value >> 32);
        bytes[offset + 2] = (byte) (value >> 40);
        bytes[offset + 1] = (byte) (value >> 48);
        bytes[offset] = (byte) (value >> 56);
    }

    public final long readLong(int offset) {

        // The masks use 0xffL so the shifts run in long arithmetic. With int operands, a shift of
        // 32 or more would wrap to the shift count modulo 32.
        return (bytes[offset + 7] & 0xffL) |
                (bytes[offset + 6] & 0xffL) << 8L |
                (bytes[offset + 5] & 0xffL) << 16L |
                (bytes[offset + 4] & 0xffL) << 24L |
                (bytes[offset + 3] & 0xffL) << 32L |
                (bytes[offset + 2] & 0xffL) << 40L |
                (bytes[offset + 1] & 0xffL) << 48L |
                (bytes[offset] & 0xffL) << 56L;
    }

    /**
     * Pointers take four bytes here: only the low 32 bits are written, and readPointer widens the
     * stored int back to long with sign extension.
     */
    public final void writePointer(int offset, long value) {
        writeInt(offset, (int) value);
    }

    public final long readPointer(int offset) {
        return readInt(offset);
    }

    public final void writeByteArray(int offset, byte[] array, int fromOffset, int size) {
        System.arraycopy(array, fromOffset, bytes, offset, size);
    }

    public final void readByteArray(int offset, byte[] array, int toOffset, int size) {
        System.arraycopy(bytes, offset, array, toOffset, size);
    }

    public final void writeByteArray(int offset, byte[] array) {
        writeByteArray(offset, array, 0, array.length);
    }

    public final byte[] readByteArray(int offset, int size) {
        byte[] result = new byte[size];
        readByteArray(offset, result, 0, size);
        return result;
    }

    /**
     * An unchanged size is a no-op. Otherwise the first min(newSize, old length) bytes are copied,
     * so growing pads with zeros and shrinking drops the tail.
     */
    public final void resize(int newSize) {
        if (newSize != bytes.length) {
            byte[] dstBytes = new byte[newSize];
            System.arraycopy(bytes, 0, dstBytes, 0, Math.min(newSize, bytes.length));
            bytes = dstBytes;
        }
    }
}
