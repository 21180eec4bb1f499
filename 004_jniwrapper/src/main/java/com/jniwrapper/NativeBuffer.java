/*
 * Implements DataBuffer over a java.nio ByteBuffer using absolute get and put at the given index,
 * so byte order and bounds come from that ByteBuffer. Pointer reads and writes take four or eight
 * bytes depending on the platform pointer length. resize is unsupported here and is overridden by
 * NativeMemoryBuffer.
 */
package com.jniwrapper;

import java.nio.ByteBuffer;

public class NativeBuffer implements DataBuffer {
    /**
     * Read once when the class is initialized; it decides the width used by writePointer and
     * readPointer.
     */
    private static int nativeLongSize = PlatformContext.getPointerLength();
    private ByteBuffer buffer;


    /**
     * Leaves buffer null, so setBuffer must be called before any read or write; otherwise those
     * calls throw NullPointerException.
     */
    public NativeBuffer() {
    }

    public NativeBuffer(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public final void setBuffer(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public void resize(int size) {
        throw new UnsupportedOperationException("Method resize() is not implemented");
    }

    public final void writeByte(int index, byte value) {
        buffer.put(index, value);
    }

    public final byte readByte(int index) {
        return buffer.get(index);
    }

    public final void writeShort(int index, short value) {
        buffer.putShort(index, value);
    }

    public final short readShort(int index) {
        return buffer.getShort(index);
    }

    public final void writeInt(int index, int value) {
        buffer.putInt(index, value);
    }

    public final int readInt(int index) {
        return buffer.getInt(index);
    }

    public final void writeLong(int index, long value) {
        buffer.putLong(index, value);
    }

    public final long readLong(int index) {
        return buffer.getLong(index);
    }

    public final void writePointer(int index, long value) {
        final ByteBuffer b = buffer;
        // With an 8-byte pointer length the full long is stored; with 4, the int cast keeps only
        // the low 32 bits.
        if (nativeLongSize > 4) {
            b.putLong(index, value);
        } else {
            b.putInt(index, (int) value);
        }
    }

    public final long readPointer(int index) {
        final ByteBuffer b = buffer;
        if (nativeLongSize > 4) {
            return b.getLong(index);
        } else {
            return b.getInt(index);
        }
    }

    /**
     * Unlike the other methods, this does a relative bulk put after position(index), so it also
     * moves the buffer's position to index plus length.
     */
    public final void writeByteArray(int index, byte[] bytes, int bytesIndex, int length) {
        ((ByteBuffer) buffer.position(index)).put(bytes, bytesIndex, length);
    }

    public final void readByteArray(int index, byte[] bytes, int bytesIndex, int length) {
        ((ByteBuffer) buffer.position(index)).get(bytes, bytesIndex, length);
    }

    public final void writeByteArray(int index, byte[] bytes) {
        writeByteArray(index, bytes, 0, bytes.length);
    }

    public final byte[] readByteArray(int index, int length) {
        byte[] result = new byte[length];
        readByteArray(index, result, 0, length);
        return result;
    }
}
