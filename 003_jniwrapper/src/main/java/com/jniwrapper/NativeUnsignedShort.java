/*
 * Holds a numeric value sized by PlatformContext.getShortLength(); clone builds a fresh instance
 * and copies the source value through setValue.
 */
package com.jniwrapper;

/**
 * Numeric parameter of the platform short size.
 *
 */
public class NativeUnsignedShort extends NumericValue {

  public NativeUnsignedShort() {
    super(PlatformContext.getShortLength(), true);
  }

  private NativeUnsignedShort(LongValue source) {
    this();
    setValue(source.getValue());
  }

  public Object clone() {
    return new NativeUnsignedShort(this);
  }
}
