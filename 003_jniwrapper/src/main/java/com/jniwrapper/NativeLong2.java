package com.jniwrapper;

/**
 * Numeric parameter of the platform short size.
 *
 */
public class NativeLong2 extends NumericValue {

  public NativeLong2() {
    // Platform short length, signed. The clone copies only the value.
    super(PlatformContext.getShortLength(), true);
  }

  private NativeLong2(LongValue source) {
    this();
    setValue(source.getValue());
  }

  public Object clone() {
    return new NativeLong2(this);
  }
}
