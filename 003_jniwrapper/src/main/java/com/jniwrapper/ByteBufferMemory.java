/*
 * Reads and writes typed values at absolute offsets in a ByteBuffer, with widths fixed by platform
 * settings read once when the class loads. Pointers take 8 or 4 bytes depending on the pointer
 * length, and longs always take 8. The byte-array transfers set the buffer's position before
 * copying, so they change state that every caller of this instance shares.
 */
package com.jniwrapper;

import java.nio.ByteBuffer;

final class ByteBufferMemory implements MemoryAccessor {
    /**
     * Holds the parameter alignment; a value above 4 selects 8-byte slots for byte, short and int
     * access.
     */
    private static short pointerSize = PlatformContext.getParameterAlignment();
    /**
     * Holds the pointer length; a value above 4 makes writePointer and readPointer use 8 bytes.
     */
    private static int longSize = PlatformContext.getPointerLength();

    private ByteBuffer buffer;

    ByteBufferMemory() {
    }

    public ByteBufferMemory(final ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public final void writeByte(final int offset, final byte c) {
        final ByteBuffer buffer = this.buffer;
        // A byte, short or int always fills a whole slot: 8 bytes when the alignment exceeds 4,
        // otherwise 4. For example, writeByte at offset 0 with alignment 8 writes bytes 0..7.
        if (pointerSize > 4)
            buffer.putLong(offset, c);
        else
            buffer.putInt(offset, c);
    }

    /**
     * Reads the whole slot that writeByte filled and narrows it to its low 8 bits, so a slot
     * holding 300 reads back as 44.
     */
    public final byte readByte(final int offset) {
        final ByteBuffer buffer = this.buffer;
        if (pointerSize > 4)
            return (byte) buffer.getLong(offset);
        else
            return (byte) buffer.getInt(offset);
    }

    public final void writeShort(final int offset, final short s) {
        final ByteBuffer buffer = this.buffer;
        if (pointerSize > 4)
            buffer.putLong(offset, s);
        else
            buffer.putInt(offset, s);
    }

    public final short readShort(final int offset) {
        final ByteBuffer buffer = this.buffer;
        if (pointerSize > 4)
            return (short) buffer.getLong(offset);
        else
            return (short) buffer.getInt(offset);
    }

    public final void writeInt(final int offset, final int i) {
        final ByteBuffer buffer = this.buffer;
        if (pointerSize > 4)
            buffer.putLong(offset, i);
        else
            buffer.putInt(offset, i);
    }

    /**
     * On an 8-byte slot the long is narrowed to an int, which drops the high 32 bits.
     */
    public final int readInt(final int offset) {
        final ByteBuffer buffer = this.buffer;
        if (pointerSize > 4)
            return (int) buffer.getLong(offset);
        else
            return buffer.getInt(offset);
    }

    public final void writeLong(final int offset, final long l) {
        buffer.putLong(offset, l);
    }

    public final long readLong(final int offset) {
        return buffer.getLong(offset);
    }

    public final void writePointer(final int offset, final long l) {
        final ByteBuffer buffer = this.buffer;
        if (longSize > 4)
            buffer.putLong(offset, l);
        else
            buffer.putInt(offset, (int) l);
    }

    /**
     * With 4-byte pointers the int is sign-extended, so a stored int of -1 reads as -1L, not as
     * 4294967295.
     */
    public final long readPointer(final int offset) {
        final ByteBuffer buffer = this.buffer;
        if (longSize > 4)
            return buffer.getLong(offset);
        else
            return buffer.getInt(offset);
    }

    /**
     * Moves the buffer position to offset and copies length bytes of b, starting at start;
     * afterwards the position is left just past the copied bytes.
     */
    public final void writeByteArray(final int offset, final byte[] b, final int start, final int length) {
        ((ByteBuffer) buffer.position(offset)).put(b, start, length);
    }

    public final void readByteArray(final int offset, final byte[] b, final int start, final int length) {
        ((ByteBuffer) buffer.position(offset)).get(b, start, length);
    }

    public final void writeByteArray(final int offset, final byte[] b) {
        writeByteArray(offset, b, 0, b.length);
    }

    /**
     * Allocates a new array of length bytes and fills it from offset; a length of 0 gives an empty
     * array.
     */
    public final byte[] readByteArray(final int offset, final int length) {
        final byte[] b = new byte[length];
        readByteArray(offset, b, 0, length);
        return b;
    }

    /**
     * Always throws, so this memory can never grow or shrink.
     */
    public final void resize(final int newSize) {
        throw new UnsupportedOperationException("Method resize() is not implemented");
    }
}
