/*
 * Holds an unsigned 32-bit value in an int of its own storage. setValue keeps the low 32 bits, and
 * getValue maps negative stored ints back into the range 0 to 4294967295.
 */
package com.jniwrapper;

/**
 * The value is written to four bytes in the memory.
 * <br> Range of values supported: [0..2^32)
 */
public class UnsignedInt extends MemoryValue {

    public UnsignedInt() {
        this(0L);
    }

    public UnsignedInt(final long value) {
        setValue(value);
    }

    private UnsignedInt(final LongValue p) {
        this(p.getValue());
    }


    public final int getSize() {
        return 4;
    }

    public Object clone() {
        return new UnsignedInt(this);
    }

    public final long getValue() {
        final long value = getDelegateBuffer().readInt(getDelegateOffset());
        // A stored int of -1 returns 4294967296 + -1 = 4294967295.
        if (value >= 0) {
            return value;
        }
        return 4294967296L + value;
    }

    public final void setValue(final long value) {
        getDelegateBuffer().writeInt(getDelegateOffset(), (int) value);
    }

    public final void writeValue(final MemoryAccessor memory, final int offset, final boolean isFirst) {
        memory.writeInt(offset, (int) getValue());
    }

    public final void readValue(final MemoryAccessor memory, final int offset, final boolean isFirst) {
        // Masking with 0xFFFFFFFFL turns the signed int into its unsigned long value before it is
        // stored.
        final long value = memory.readInt(offset) & 0xFFFFFFFFL;
        setValue(value);
    }
}
