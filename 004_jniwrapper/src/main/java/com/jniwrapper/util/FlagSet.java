package com.jniwrapper.util;

/**
 * Represents a set of bits combining multiple flags.
 */
public final class FlagSet
{
    /**
     * Creates a new set with zero value.
     */
    public FlagSet()
    {
    }

    /**
     * Creates a new set with the given <tt>initialValue</tt>.
     */
    public FlagSet(long initialValue)
    {
        a = initialValue;
    }

    /**
     * Returns an underlying long value.
     *
     * @return a long value
     */
    public long getValue()
    {
        return a;
    }

    public String toString()
    {
        StringBuffer buf = new StringBuffer("FlagSet: [");
        buf = buf.append(Long.toBinaryString(a));
        buf = buf.append(']');

        return buf.toString();
    }

    /**
     * Returns the bits from <code>begin</code> to <code>end</code> as an int value.
     *
     * @param begin  start position
     * @param end end position
     * @return int value
     */
    public int getBits(int begin, int end)
    {
        // Both ends are inclusive. For 0b110100, getBits(2, 4) masks 0b11100 and returns 0b101 = 5.
        if (begin < 0 || begin > end || end > 64)
        {
            throw new RuntimeException("Incorrect range of bits.");
        }

        long rangeMask = b(begin, end);

        // The result is cut to int, so only the low 32 bits of a wider range survive.
        return (int)((a & rangeMask) >>> begin);
    }

     /**
     * Sets specified bits from <code>begin</code> to <code>end</code> to value
     *
     * @param begin  start position
     * @param end end position
     * @param value value to set
     */
    public void setBits(int begin, int end, long value)
    {
        long rangeMask = b(begin, end);

        // The range is cleared first, so it holds exactly the value; value bits beyond the range are
        // dropped.
        a = (a & ~rangeMask) | ((value << begin) & rangeMask);
    }

    /**
     * Returns a bitmask for specified range
     *
     * @param begin  start position
     * @param end end position
     * @return bitmask for specified range
     */
    private static long b(int begin, int end)
    {
        // counts length from begin to end
        int len = end - begin + 1;

        // constructs mask which has "len" bits on
        long mask = 1;
        for (int i = 0; i < len; i++)
        {
            mask <<= 1;
        }
        mask--;

        // For begin 2 and end 4: len is 3, 1 shifted three times is 8, minus 1 is 7, and shifted
        // by 2 it becomes 0b11100.
        return mask << begin;
    }

    private long a = 0;
}
