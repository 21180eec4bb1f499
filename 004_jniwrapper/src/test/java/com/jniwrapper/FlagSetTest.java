package com.jniwrapper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jniwrapper.util.FlagSet;
import org.junit.jupiter.api.Test;

/**
 * BitField reads a field of an 8-byte storage through FlagSet.getBits; a field in the top bits
 * must come back without the sign of bit 63 spread over it.
 */
class FlagSetTest {
    @Test
    void bitsUpToBit63AreReadUnsigned() {
        FlagSet bits = new FlagSet(0x8000000000000000L);

        assertEquals(0x800000, bits.getBits(40, 63));
    }
}
