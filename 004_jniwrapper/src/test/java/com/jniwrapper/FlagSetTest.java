package com.jniwrapper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jniwrapper.util.FlagSet;
import org.junit.jupiter.api.Test;

/**
 * BitField reads and writes a field of its storage through FlagSet: a field in the top bits must
 * come back without the sign of bit 63 spread over it, and a write replaces the field's old bits.
 */
class FlagSetTest {
    @Test
    void bitsUpToBit63AreReadUnsigned() {
        FlagSet bits = new FlagSet(0x8000000000000000L);

        assertEquals(0x800000, bits.getBits(40, 63));
    }

    @Test
    void setBitsReplacesTheBitsOfTheRange() {
        FlagSet bits = new FlagSet(0b111101);
        bits.setBits(2, 4, 0b010);

        assertEquals(0b101001, bits.getValue());
    }
}
