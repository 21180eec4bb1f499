/*
 * Base MemoryAccessor in which every read, write and resize throws UnsupportedOperationException,
 * so a subclass overrides only the operations it supports and any other call fails at once.
 * Structure passes a bare instance of it to its Parameter superclass, so any access through that
 * accessor fails. The static offset check is for subclasses that serve a single value at offset 0.
 */
package com.jniwrapper;

public class AbstractMemoryAccessor implements MemoryAccessor
{
    /**
     * Accepts only offset 0; any other value, for example 4, throws IllegalArgumentException with
     * the message "Invalid offset:4", and negative offsets are rejected the same way.
     */
    protected static void checkOffset(int offset)
    {
        if (offset != 0)
        {
            throw new IllegalArgumentException("Invalid offset:" + offset);
        }
    }

    public void writeByte(int offset, byte value)
    {
        throw new UnsupportedOperationException("Method writeByte() is not implemented");
    }

    public byte readByte(int offset)
    {
        throw new UnsupportedOperationException("Method readByte() is not implemented");
    }

    public void writeShort(int offset, short value)
    {
        throw new UnsupportedOperationException("Method writeShort() is not implemented");
    }

    public short readShort(int offset)
    {
        throw new UnsupportedOperationException("Method readShort() is not implemented");
    }

    public void writeInt(int offset, int value)
    {
        throw new UnsupportedOperationException("Method writeInt() is not implemented");
    }

    public int readInt(int offset)
    {
        throw new UnsupportedOperationException("Method readInt() is not implemented");
    }

    public void writeLong(int offset, long value)
    {
        throw new UnsupportedOperationException("Method writeLong() is not implemented");
    }

    public long readLong(int offset)
    {
        throw new UnsupportedOperationException("Method readLong() is not implemented");
    }

    public void writePointer(int offset, long value)
    {
        throw new UnsupportedOperationException("Method writePointer() is not implemented");
    }

    public long readPointer(int offset)
    {
        throw new UnsupportedOperationException("Method readPointer() is not implemented");
    }

    /**
     * Both the partial and the whole byte-array overloads throw unless a subclass overrides them.
     */
    public void writeByteArray(int offset, byte[] bytes, int startIdx, int length)
    {
        throw new UnsupportedOperationException("Method writeByteArray() is not implemented");
    }

    public void readByteArray(int offset, byte[] bytes, int startIdx, int length)
    {
        throw new UnsupportedOperationException("Method readByteArray() is not implemented");
    }

    public void writeByteArray(int offset, byte[] bytes)
    {
        throw new UnsupportedOperationException("Method writeByteArray() is not implemented");
    }

    public byte[] readByteArray(int offset, int length)
    {
        throw new UnsupportedOperationException("Method readByteArray() is not implemented");
    }

    /**
     * Declared final, so no subclass can supply a working resize; every instance of this class or
     * of a subclass throws here.
     */
    public final void resize(int length)
    {
        throw new UnsupportedOperationException("Method resize() is not implemented");
    }
}
