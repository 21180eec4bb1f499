/*
 * Holds one 8-byte value in a single long field rather than in bytes: every write, of any width,
 * replaces the whole value after checkOffset, and every read narrows it with a Java cast, so the
 * offset never selects bytes.
 */
package com.jniwrapper;

/**
 * 8-byte signed integer type. Extends the abstract class {@link AbstractBufferAccessor}
 * implements all necessary methods of basic values raw access.
 */
final class LongParameter extends AbstractBufferAccessor {
    private long value;

    public final void writeInt2(int offset, int n)   {
        checkOffset(offset);
        this.value = n;
    }

    public final int readInt2(int offset) {
        checkOffset(offset);
        // The cast keeps the low 32 bits: after writeLong2(0, 0x1FFFFFFFFL) this returns -1.
        return (int)value;
    }

    public final void writeLong2(int offset, long n) {
        checkOffset(offset);
        value = n;
    }

    public final long readLong2(int offset) {
        checkOffset(offset);
        return value;
    }

    public final byte readByte2(int aOffset)   {
        checkOffset(aOffset);
        return (byte)value;
    }

    public final void writeShort2(int offset, short n)   {
        checkOffset(offset);
        value = n;
    }

    public final short readShort2(int offset)   {
        checkOffset(offset);
        return (short)value;
    }

    public final void writeByte2(int offset, byte n) {
        checkOffset(offset);
        value = n;
    }
}
