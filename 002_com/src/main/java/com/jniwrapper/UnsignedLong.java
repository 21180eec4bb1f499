package com.jniwrapper;

import java.math.BigInteger;

/**
 * <code>UnsignedLong</code> class extends <code>EightByteBlock</code> class and implements unsigned 64-bit integer type.
 */
public class UnsignedLong extends EightByteBlock
{
    /**
     * Largest unsigned 64-bit value, 2^64 - 1.
     */
    private static BigInteger maxValue = new BigInteger("18446744073709551615");

    static {
        maxValue.add(BigInteger.ONE);
    }

    public UnsignedLong()
    {
        super(0L);
    }

    /**
     * Returns the actual value converted to the <code>long</code> primitive type.
     *
     * @return actual value
     */
    public final long getValue() {
        // A long cannot hold values above Long.MAX_VALUE; they come back negative.
        return super.getValue();
    }
}
