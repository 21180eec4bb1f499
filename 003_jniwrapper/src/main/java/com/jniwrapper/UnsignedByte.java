/*
 * Holds an unsigned 8-bit value, from 0 to 255, in one byte of its own storage. Writes keep only
 * the low 8 bits, so 300 is stored as 44, and reads turn the signed stored byte back into its
 * unsigned value.
 */
package com.jniwrapper;

/**
 * Unsigned 8-bit value.
 */
public class UnsignedByte extends MemoryValue {

    public UnsignedByte() {
        this((short) 0);
    }

    public UnsignedByte(final short value) {
        setValue(value);
    }

    private UnsignedByte(final LongValue p) {
        this((short)p.getValue());
    }

    public final int getSize() {
        return 1;
    }

    public Object clone() {
        return new UnsignedByte(this);
    }

    public final long getValue() {
        final long value = getDelegateBuffer().readByte(getDelegateOffset());
        // A stored byte of -1 is returned as 256 + -1 = 255.
        if (value >= 0) {
            return value;
        }
        return 256L + value;
    }

    public final void setValue(final long value) {
        getDelegateBuffer().writeByte(getDelegateOffset(), (byte) (value & 0xFF));
    }

    final long getNativeSize() {
        return 4;
    }

    public final void writeValue(final MemoryAccessor memory, final int offset, final boolean isFirst) {
        memory.writeByte(offset, (byte) getValue());
    }

    public final void readValue(final MemoryAccessor memory, final int offset, final boolean isFirst) {
        final long value = memory.readByte(offset) & 0xFF;
        setValue(value);
    }

    /**
     * When this is not the first call, writes the value as a short at offset.
     */
    public final void readIndirect(final MemoryAccessor memory, int offset, final boolean isFirst) {
        if (!isFirst) {
            memory.writeShort(offset, (short) getValue());
        }
    }

    public final void writeIndirect(final MemoryAccessor memory, int offset, final boolean isFirst) {
        if (isFirst) {
            // No mask is applied here, but setValue keeps only the low 8 bits, so a read byte of
            // -1 still stores 255.
            final long value = memory.readByte(offset);
            setValue(value);
        }
    }
}
