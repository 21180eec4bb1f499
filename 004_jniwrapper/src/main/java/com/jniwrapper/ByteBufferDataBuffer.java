/*
 * Reads and writes native values at absolute offsets in a ByteBuffer, using that buffer's own byte
 * order. Byte, short and int values each fill one parameter slot: 8 bytes when the platform
 * parameter alignment exceeds 4, and 4 bytes otherwise. They are truncated back to their type on
 * read. Pointers use the platform pointer length, and longs always take 8 bytes. Byte-array
 * transfers move the ByteBuffer's position instead of using absolute access.
 */
package com.jniwrapper;

import java.nio.ByteBuffer;

/**
 * Data buffer implementation based on ByteBuffer
 */
public class  ByteBufferDataBuffer implements DataBuffer {
    /**
     * Both values are read once from PlatformContext when the class initializes and are shared by
     * all instances.
     */
    private static short wordSize = PlatformContext.getParameterAlignment();
    private static int longSize = PlatformContext.getPointerLength();
    private ByteBuffer buffer;

    /**
     * Creates an empty data buffer. Please notice that without
     * calling <code>setBuffer<code> buffer this object is not valid.
     */
    public ByteBufferDataBuffer() {
    }

    /**
     * Constructs a data buffer with an internal buffer
     *
     * @param buffer internal buffer
     */
    public ByteBufferDataBuffer(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    /**
     * This is the only way to give a buffer to an instance built with the no-argument constructor;
     * until then every access meets a null buffer.
     */
    public final void setBuffer(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public final void writeByte(int offset, byte value) {
        final ByteBuffer b = this.buffer;
        // For example, with wordSize 8, writeByte(16, (byte) 5) stores the long 5 in bytes 16 to
        // 23, and readByte(16) casts that long back to its low 8 bits.
        if (wordSize > 4) {
            b.putLong(offset, value);
        } else {
            b.putInt(offset, value);
        }
    }

    public final byte readByte(int offset) {
        final ByteBuffer b = this.buffer;
        if (wordSize > 4) {
            return (byte) b.getLong(offset);
        } else {
            return (byte) b.getInt(offset);
        }
    }

    public final void writeShort(int offset, short value) {
        final ByteBuffer b = this.buffer;
        if (wordSize > 4) {
            b.putLong(offset, value);
        } else {
            b.putInt(offset, value);
        }
    }

    public final short readShort(int offset) {
        final ByteBuffer b = this.buffer;
        if (wordSize > 4) {
            return (short) b.getLong(offset);
        } else {
            return (short) b.getInt(offset);
        }
    }

    public final void writeInt(int offset, int value) {
        final ByteBuffer b = this.buffer;
        if (wordSize > 4) {
            b.putLong(offset, value);
        } else {
            b.putInt(offset, value);
        }
    }

    public final int readInt(int offset) {
        final ByteBuffer b = this.buffer;
        if (wordSize > 4) {
            return (int) b.getLong(offset);
        } else {
            return b.getInt(offset);
        }
    }

    public final void writeLong(int offset, long value) {
        buffer.putLong(offset, value);
    }

    public final long readLong(int offset) {
        return buffer.getLong(offset);
    }

    public final void writePointer(int offset, long value) {
        final ByteBuffer b = this.buffer;
        // On 4-byte pointer platforms the upper 32 bits of value are dropped, and readPointer
        // sign-extends the stored int back to a long.
        if (longSize > 4) {
            b.putLong(offset, value);
        } else {
            b.putInt(offset, (int) value);
        }
    }

    public final long readPointer(int offset) {
        final ByteBuffer b = this.buffer;
        if (longSize > 4) {
            return b.getLong(offset);
        } else {
            return b.getInt(offset);
        }
    }

    /**
     * Sets the position to offset and does a relative bulk put, which leaves the position at
     * offset + length; put throws BufferOverflowException if fewer than length bytes remain.
     */
    public final void writeByteArray(int offset, byte[] src, int srcOffset, int length) {
        ((ByteBuffer) this.buffer.position(offset)).put(src, srcOffset, length);
    }

    /**
     * Same position-moving pattern as the write; get throws BufferUnderflowException if fewer than
     * length bytes remain.
     */
    public final void readByteArray(int offset, byte[] dest, int destOffset, int length) {
        ((ByteBuffer) this.buffer.position(offset)).get(dest, destOffset, length);
    }

    public final void writeByteArray(int offset, byte[] src) {
        writeByteArray(offset, src, 0, src.length);
    }

    public final byte[] readByteArray(int offset, int length) {
        byte[] result = new byte[length];
        readByteArray(offset, result, 0, length);
        return result;
    }

    public void resize(int newSize) {
        // The size stays fixed by the wrapped ByteBuffer.
        throw new UnsupportedOperationException("Method resize() is not implemented");
    }
}
