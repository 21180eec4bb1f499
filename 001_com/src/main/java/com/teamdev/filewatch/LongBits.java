package com.teamdev.filewatch;

/**
 * A 64-bit value read and written as ranges of bits. Bit 0 is the least significant; a range
 * runs from its first to its last bit index, both included.
 */
public class LongBits {

    private long value;

    public LongBits(long value) {
        this.value = value;
    }

    /**
     * Returns bits from..to shifted down to bit 0.
     */
    public final long getBits(int from, int to) {
        return (value >>> from) & mask(to - from + 1);
    }

    /**
     * Replaces bits from..to with the low bits of bits; the other bits are kept.
     */
    public final void setBits(int from, int to, long bits) {
        long mask = mask(to - from + 1) << from;
        value = (value & ~mask) | ((bits << from) & mask);
    }

    public final long toLong() {
        return value;
    }

    private static long mask(int count) {
        return count >= 64 ? -1L : (1L << count) - 1;
    }
}
