package com.jniwrapper;

import java.math.BigInteger;

/**
 * The maximum value of an unsigned long integer value is 18446744073709551615.
 *
 */
public class UnsignedLong extends LongArrayType
{
  /**
   * The value itself is held in LongArrayType's signed long.
   */
  private static BigInteger MAX_UNSIGNED;

  static {
        MAX_UNSIGNED = new BigInteger("18446744073709551615");
        MAX_UNSIGNED.add(BigInteger.ONE);
    }

  /**
   * Constructs new instance with value 0.
   */
  public UnsignedLong()
  {
        super(0L);
    }

  /**
   * {@inheritDoc}
   */
  public final long getValue()
  {
        // Returns the raw bits, so values above Long.MAX_VALUE come back negative.
        return super.getValue();
    }
}
