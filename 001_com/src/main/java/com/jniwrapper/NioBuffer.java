/*
 * Implements Buffer over a java.nio.ByteBuffer with absolute, offset-based access. Scalars
 * narrower than a long are widened to a full parameter slot, 8 bytes when the platform parameter
 * alignment exceeds 4 and 4 bytes otherwise, while pointers take 8 or 4 bytes by pointer length.
 * Byte order is that of the wrapped ByteBuffer.
 */
package com.jniwrapper;

import java.nio.ByteBuffer;

final class NioBuffer implements Buffer
{
    private static short parameterAlignment = PlatformContext.getParameterAlignment();
    private static int pointerLength = PlatformContext.getPointerLength();
    private ByteBuffer buffer;

    /**
     * Leaves buffer null, so any access before one is supplied throws NullPointerException.
     */
    NioBuffer()
    {
    }

    public NioBuffer(ByteBuffer buffer)
    {
        this.buffer = buffer;
    }

    public final void writeByte(int offset, byte value)
    {
        // A byte takes a whole slot, e.g. with alignment 8 the value 5 occupies 8 bytes at offset,
        // and readByte keeps only the low 8 bits of the slot.
        if (parameterAlignment > 4)
        {
            buffer.putLong(offset, value);
        }
        else
        {
            buffer.putInt(offset, value);
        }
    }

    public final byte readByte(int offset)
    {
        if (parameterAlignment > 4)
        {
            return (byte) buffer.getLong(offset);
        }
        else
        {
            return (byte) buffer.getInt(offset);
        }
    }

    public final void writeShort(int offset, short value)
    {
        if (parameterAlignment > 4)
        {
            buffer.putLong(offset, value);
        }
        else
        {
            buffer.putInt(offset, value);
        }
    }

    public final short readShort(int offset)
    {
        if (parameterAlignment > 4)
        {
            return (short) buffer.getLong(offset);
        }
        else
        {
            return (short) buffer.getInt(offset);
        }
    }

    public final void writeInt(int offset, int value)
    {
        if (parameterAlignment > 4)
        {
            buffer.putLong(offset, value);
        }
        else
        {
            buffer.putInt(offset, value);
        }
    }

    public final int readInt(int offset)
    {
        if (parameterAlignment > 4)
        {
            return (int) buffer.getLong(offset);
        }
        else
        {
            return buffer.getInt(offset);
        }
    }

    public final void writeLong(int offset, long value)
    {
        buffer.putLong(offset, value);
    }

    public final long readLong(int offset)
    {
        return buffer.getLong(offset);
    }

    public final void writePointer(int offset, long value)
    {
        if (pointerLength > 4)
        {
            buffer.putLong(offset, value);
        }
        else
        {
            buffer.putInt(offset, (int) value);
        }
    }

    public final long readPointer(int offset)
    {
        if (pointerLength > 4)
        {
            return buffer.getLong(offset);
        }
        else
        {
            // A 4-byte pointer is sign-extended when widened to long.
            return buffer.getInt(offset);
        }
    }

    /**
     * Moves the ByteBuffer's position to offset before the relative bulk put, so the position
     * changes as a side effect; the cast lets put be chained on the result of position.
     */
    public final void writeByteArray(int offset, byte[] source, int srcOffset, int length)
    {
        ((ByteBuffer) buffer.position(offset)).put(source, srcOffset, length);
    }

    public final void readByteArray(int offset, byte[] destination, int dstOffset, int length)
    {
        ((ByteBuffer) buffer.position(offset)).get(destination, dstOffset, length);
    }

    public final void writeByteArray(int offset, byte[] source)
    {
        writeByteArray(offset, source, 0, source.length);
    }

    /**
     * Allocates a new array of length bytes and fills it from offset.
     */
    public final byte[] readByteArray(int offset, int length)
    {
        byte[] result = new byte[length];
        readByteArray(offset, result, 0, length);
        return result;
    }

    public final void resize(int size)
    {
        throw new UnsupportedOperationException("Method resize() is not implemented");
    }
}
