/*
 * Wraps a fixed-size Java byte array as a buffer accessor, copying byte ranges and single bytes in
 * and out with no offset check of its own.
 */
package com.jniwrapper;

final class ByteArrayMemory extends AbstractBufferAccessor
{
    private byte[] bytes;

    public ByteArrayMemory(int size)
    {
        bytes = new byte[size];
    }

    public final void writeByteArrayAt(int offset, byte[] srcData)
    {
        // System.arraycopy throws IndexOutOfBoundsException, copying nothing, when offset plus
        // srcData.length runs past the array.
        System.arraycopy(srcData, 0, bytes, offset, srcData.length);
    }

    public final byte[] readByteArrayOf(int offset, int count)
    {
        byte[] result = new byte[count];
        System.arraycopy(bytes, offset, result, 0, count);
        return result;
    }

    public final void writeByte2(int offset, byte value)
    {
        bytes[offset] = value;
    }

    public final byte readByte2(int offset)
    {
        return bytes[offset];
    }
}
