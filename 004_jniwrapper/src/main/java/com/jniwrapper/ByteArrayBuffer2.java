/*
 * Fixed-size storage backed by a Java byte array. Each method checks only the start offset,
 * through the inherited checkOffset. System.arraycopy then throws IndexOutOfBoundsException,
 * copying nothing, when the requested range runs past either array.
 */
package com.jniwrapper;

public class ByteArrayBuffer2 extends AbstractBuffer {
    private byte[] data;

    public ByteArrayBuffer2(int size) {
        data = new byte[size];
    }

    public final byte[] readByteArray(int offset, int size) {
        checkOffset(offset);

        byte[] ret = new byte[size];
        System.arraycopy(data, offset, ret, 0, size);
        return ret;
    }

    public final void writeByteArray(int offset, byte[] array) {
        checkOffset(offset);

        System.arraycopy(array, 0, data, offset, array.length);
    }

    public final void writeByteArray(int destOffset, byte[] src, int srcOffset, int length) {
        checkOffset(destOffset);
        System.arraycopy(src, srcOffset, data, destOffset, length);
    }

    public final void readByteArray(int srcOffset, byte[] dest, int destOffset, int length) {
        checkOffset(srcOffset);
        System.arraycopy(data, srcOffset, dest, destOffset, length);
    }
}
