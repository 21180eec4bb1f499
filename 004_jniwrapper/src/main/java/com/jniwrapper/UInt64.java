package com.jniwrapper;

import java.math.BigInteger;

/**
 * Data type representing an unsigned 64-bit integer.
 */
public class UInt64 extends Int64
{
    /**
     * Holds 18446744073709551615, the largest unsigned 64-bit value.
     */
    private static BigInteger maxValue;

    static
    {
        (maxValue = new BigInteger("18446744073709551615")).add(BigInteger.ONE);
    }

    /**
     * Creates zero 64-bit integer
     */
    public UInt64()
    {
        super(0L);
    }

    /**
     * Returns the value of this 64-bit integer.
     *
     * @return 64-bit integer
     */
    public final long getValue()
    {
        // No unsigned conversion happens here; the result is a Java long, so it cannot exceed
        // Long.MAX_VALUE.
        return super.getValue();
    }
}
