/*
 * Gives a BufferAccessor base in which every read, write and resize operation throws
 * UnsupportedOperationException. A subclass overrides only the operations it supports, and the
 * rest fail loudly. It also offers checkOffset for subclasses that accept only offset zero.
 */
package com.jniwrapper;

/**
 * The implementation of all BufferAccessor's methods which actually works with a
 * buffer is left unimplemented. It throw an UnsupportedOperationException when
 * any method to work with y buffer is accessed.
 * 
 */
public class AbstractBufferAccessor implements BufferAccessor
{
    /**
     * Accepts only offset 0; any other value, such as 4 or -1, raises IllegalArgumentException
     * with that offset in the message.
     */
    protected static void checkOffset(final int offset)
    {
        if (offset != 0)
        {
            throw new IllegalArgumentException("Invalid offset:" + offset);
        }
    }

    /**
     * Each data method here ignores its arguments and throws. The messages name the operation
     * without its numeric or Range/At/Of suffix, so readByteArrayRange and readByteArrayOf report
     * the same text.
     */
    public void writeByte2(final int offset, final byte b)
    {
        throw new UnsupportedOperationException("Method writeByte() is not implemented");
    }

    public byte readByte2(final int offset)
    {
        throw new UnsupportedOperationException("Method readByte() is not implemented");
    }

    public void writeShort2(final int offset, final short s)
    {
        throw new UnsupportedOperationException("Method writeShort() is not implemented");
    }

    public short readShort2(final int offset)
    {
        throw new UnsupportedOperationException("Method readShort() is not implemented");
    }

    public void writeInt2(final int offset, final int i)
    {
        throw new UnsupportedOperationException("Method writeInt() is not implemented");
    }

    public int readInt2(final int offset)
    {
        throw new UnsupportedOperationException("Method readInt() is not implemented");
    }

    public void writeLong2(final int offset, final long l)
    {
        throw new UnsupportedOperationException("Method writeLong() is not implemented");
    }

    public long readLong2(final int offset)
    {
        throw new UnsupportedOperationException("Method readLong() is not implemented");
    }

    public void writePointer2(final int offset, final long l)
    {
        throw new UnsupportedOperationException("Method writePointer() is not implemented");
    }

    public long readPointer2(final int offset)
    {
        throw new UnsupportedOperationException("Method readPointer() is not implemented");
    }

    /**
     * Even with length 0 or a null array the call throws, since no argument is checked before the
     * exception.
     */
    public void writeByteArrayRange(final int offset, final byte[] byteArray, final int start, final int length)
    {
        throw new UnsupportedOperationException("Method writeByteArray() is not implemented");
    }

    public void readByteArrayRange(final int offset, final byte[] byteArray, final int start, final int length)
    {
        throw new UnsupportedOperationException("Method readByteArray() is not implemented");
    }

    public void writeByteArrayAt(final int offset, final byte[] byteArray)
    {
        throw new UnsupportedOperationException("Method writeByteArray() is not implemented");
    }

    public byte[] readByteArrayOf(final int offset, final int length)
    {
        throw new UnsupportedOperationException("Method readByteArray() is not implemented");
    }

    /**
     * Declared final, so no subclass of this class can support resizing; every call throws
     * UnsupportedOperationException.
     */
    public final void resize2(final int newSize)
    {
        throw new UnsupportedOperationException("Method resize() is not implemented");
    }
}
