/*
 * Reads and writes fixed-width values at absolute offsets of a wrapped ByteBuffer, so none of
 * these methods moves the buffer's position. Pointer width follows the platform pointer length,
 * and every offset must leave room for the full width within the buffer's limit.
 */
package com.jniwrapper;

import java.nio.ByteBuffer;

/**
 * Memory accessor over a ByteBuffer. Every value takes its own width at the given offset, in the
 * byte order set on the buffer.
 */
class HeapBuffer implements MemoryAccessor {
    /**
     * Read once when the class is initialized; a length above 4 selects 8-byte pointers, otherwise
     * 4-byte ones.
     */
    private static int pointerLength = PlatformContext.getPointerLength();

    private ByteBuffer buffer;

    /**
     * Leaves buffer null, so any access throws NullPointerException until setBuffer is called.
     */
    HeapBuffer() {
    }

    HeapBuffer(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    /**
     * Offsets given after this call refer to the new buffer.
     */
    final void setBuffer(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public final void writeByte(int offset, byte value) {
        buffer.put(offset, value);
    }

    public final byte readByte(int offset) {
        return buffer.get(offset);
    }

    public final void writeShort(int offset, short value) {
        buffer.putShort(offset, value);
    }

    public final short readShort(int offset) {
        return buffer.getShort(offset);
    }

    public final void writeInt(int offset, int value) {
        buffer.putInt(offset, value);
    }

    public final int readInt(int offset) {
        return buffer.getInt(offset);
    }

    public final void writeLong(int offset, long value) {
        buffer.putLong(offset, value);
    }

    public final long readLong(int offset) {
        return buffer.getLong(offset);
    }

    public final void writePointer(int offset, long value) {
        if (pointerLength > 4) {
            buffer.putLong(offset, value);
        } else {
            buffer.putInt(offset, (int) value);
        }
    }

    public final long readPointer(int offset) {
        if (pointerLength > 4) {
            return buffer.getLong(offset);
        }
        // On 4-byte platforms the int is sign-extended, so an address of 0x80000000 comes back as
        // the negative long -2147483648.
        return buffer.getInt(offset);
    }

    public final void writeByteArray(int offset, byte[] bytes, int startIdx, int length) {
        buffer.put(offset, bytes, startIdx, length);
    }

    public final void readByteArray(int offset, byte[] bytes, int startIdx, int length) {
        buffer.get(offset, bytes, startIdx, length);
    }

    public final void writeByteArray(int offset, byte[] bytes) {
        writeByteArray(offset, bytes, 0, bytes.length);
    }

    /**
     * Allocates exactly count bytes; a range past the buffer's limit makes the absolute bulk get
     * throw IndexOutOfBoundsException.
     */
    public final byte[] readByteArray(int offset, int count) {
        byte[] bytes = new byte[count];
        readByteArray(offset, bytes, 0, count);
        return bytes;
    }

    /**
     * The size is fixed by the wrapped buffer; memory that owns its block overrides this.
     */
    public void resize(int length) {
        throw new UnsupportedOperationException("Method resize() is not implemented");
    }
}
