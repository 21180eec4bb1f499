package com.teamdev.filewatch;

/**
 * {@link LongBits} under the name the bit fields of the plug-in's native layer use.
 */
public final class BitAccessor extends LongBits {

    public BitAccessor(long value) {
        super(value);
    }

    public final long getValue() {
        return toLong();
    }
}
