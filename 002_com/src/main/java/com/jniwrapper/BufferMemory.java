/*
 * Wraps a fixed-size Java byte array as a buffer accessor: byte ranges are copied in and out with
 * an offset check first, and single bytes are read or written directly.
 */
package com.jniwrapper;

final class BufferMemory extends AbstractBufferAccessor
{
    private byte[] bytes;

    public BufferMemory(int size)
    {
        bytes = new byte[size];
    }

    public final void writeByteArrayAt(int offset, byte[] srcData)
    {
        checkOffset(offset);
        System.arraycopy(srcData, 0, bytes, offset, srcData.length);
    }

    public final byte[] readByteArrayOf(int offset, int count)
    {
        checkOffset(offset);
        byte[] result = new byte[count];
        System.arraycopy(bytes, offset, result, 0, count);
        return result;
    }

    public final void writeByte2(int offset, byte value)
    {
        // No checkOffset here; an index outside 0..size-1 throws ArrayIndexOutOfBoundsException
        // instead.
        bytes[offset] = value;
    }

    public final byte readByte2(int offset)
    {
        return bytes[offset];
    }
}
