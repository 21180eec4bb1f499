/*
 * Holds buffer bytes in a fixed-size Java array. The start position of each array copy goes to
 * checkOffset before the copy runs.
 */
package com.jniwrapper;

public class CheckedByteArrayBuffer extends AbstractBuffer {
    private byte[] data;

    public CheckedByteArrayBuffer(int capacity) {
        data = new byte[capacity];
    }

    public final void writeByteArray(int position, byte[] src) {
        checkOffset(position);
        // Only the start position is checked here; the end of the copy is bounded by
        // System.arraycopy's own index check.
        System.arraycopy(src, 0, data, position, src.length);
    }

    public final byte[] readByteArray(int position, int length) {
        checkOffset(position);
        byte[] result = new byte[length];
        System.arraycopy(data, position, result, 0, length);
        return result;
    }

    public final void writeByte(int position, byte value) {
        // Single-byte access relies on the array's own index check.
        data[position] = value;
    }

    public final byte readByte(int position) {
        return data[position];
    }
}
