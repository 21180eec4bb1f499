/*
 * Reads and writes values at absolute offsets of a wrapped java.nio.ByteBuffer in that buffer's
 * byte order. Pointers are stored as 8 or 4 bytes, depending on the platform pointer length read
 * once when the class loads. Bulk byte-array copies instead set the buffer's position and then use
 * relative transfers. Resizing always throws.
 */
package com.jniwrapper;

import java.nio.ByteBuffer;

/**
 * Implements {@link BufferAccessor} on top of a {@link java.nio.ByteBuffer}.
 */
class ByteBufferAccessor implements BufferAccessor {
    /**
     * Stays null after the no-argument constructor until setBuffer is called, and every accessor
     * dereferences it.
     */
    private ByteBuffer buffer;
    static private int pointerSize = PlatformContext.getPointerLength();

    ByteBufferAccessor() {
    }

    /**
     * Parametrizes the constructor with the {@link java.nio.ByteBuffer}
     * that will be delegated in the methods.
     *
     * @param buffer a {@link java.nio.ByteBuffer}
     */
    public ByteBufferAccessor(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    final void setBuffer(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public final void writeByte2(int offset, byte b) {
        buffer.put(offset, b);
    }

    public final byte readByte2(int offset) {
        return buffer.get(offset);
    }

    public final void writeShort2(int offset, short s) {
        buffer.putShort(offset, s);
    }

    public final short readShort2(int offset) {
        return buffer.getShort(offset);
    }

    public final void writeInt2(int offset, int i) {
        buffer.putInt(offset, i);
    }

    public final int readInt2(int offset) {
        return buffer.getInt(offset);
    }

    public final void writeLong2(int offset, long l) {
        buffer.putLong(offset, l);
    }

    public final long readLong2(int offset) {
        return buffer.getLong(offset);
    }

    /**
     * A pointer length above 4 writes all 8 bytes; otherwise only the low 32 bits are kept, so
     * 0x100000004 is stored as 4.
     */
    public final void writePointer2(int offset, long l) {
        ByteBuffer b = buffer;
        if (pointerSize > 4) {
            b.putLong(offset, l);
        }
        else {
            b.putInt(offset, (int) l);
        }
    }

    /**
     * A 4-byte pointer is read as an int and sign-extended, so stored bytes 0xFFFFFFFF come back
     * as -1.
     */
    public final long readPointer2(int offset) {
        ByteBuffer b = buffer;
        if (pointerSize > 4) {
            return b.getLong(offset);
        }
        else {
            return b.getInt(offset);
        }
    }

    /**
     * Sets the buffer's position to offset before the relative put, which leaves the position at
     * offset + count; running past the limit throws from ByteBuffer.
     */
    public final void writeByteArrayRange(int offset, byte[] data, int start, int count) {
        ByteBuffer buf = (ByteBuffer) buffer.position(offset);
        buf.put(data, 0, count);
    }

    public final void readByteArrayRange(int offset, byte[] data, int start, int count) {
        ByteBuffer buf = (ByteBuffer) buffer.position(offset);
        buf.get(data, 0, count);
    }

    public final void writeByteArrayAt(int offset, byte[] data) {
        writeByteArrayRange(offset, data, 0, data.length);
    }

    public final byte[] readByteArrayOf(int offset, int count) {
        byte[] result = new byte[count];
        readByteArrayRange(offset, result, 0, count);
        return result;
    }

    public void resize2(int count) {
        throw new UnsupportedOperationException("Method resize() is not implemented");
    }
}
