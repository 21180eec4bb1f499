/*
 * Keeps buffer contents in a Java byte array whose capacity is fixed at construction. Array reads
 * and writes copy through System.arraycopy, and single bytes index the array directly.
 */
package com.jniwrapper;

public class ByteArrayBuffer extends AbstractBuffer {
    private byte[] data;

    public ByteArrayBuffer(int capacity) {
        data = new byte[capacity];
    }

    public final void writeByteArray(int position, byte[] src) {
        System.arraycopy(src, 0, data, position, src.length);
    }

    public final byte[] readByteArray(int position, int length) {
        byte[] result = new byte[length];
        System.arraycopy(data, position, result, 0, length);
        return result;
    }

    public final void writeByte(int position, byte value) {
        data[position] = value;
    }

    public final byte readByte(int position) {
        return data[position];
    }
}
