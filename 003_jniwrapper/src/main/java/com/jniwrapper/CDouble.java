package com.jniwrapper;

/**
 * Wrapper class for a C double value.
 *
 */
public class CDouble extends FloatingPointParameter {

  /**
   * Platform length of a native double, fixed when the class loads.
   */
  private static int SIZE = PlatformContext.getDoubleLength();

  /**
   * Creates an CDouble instance initialized to 0.0.
   */
  public CDouble() {
    this(0.0);
  }

  /**
   * Creates an CDouble instance initialized to the given value.
   *
   * @param value the initial value of the instance.
   */
  private CDouble(double value) {
    super(value, SIZE);
  }

  private CDouble(CDouble source) {
    this(source.getValue());
  }

  /**
   * {@inheritDoc}
   */
  public Object clone() {
    return new CDouble(this);
  }

  /**
   * {@inheritDoc}
   */
  protected final double decode(byte[] src) {
    return PlatformContext.convertCDoubleToDouble(src);
  }

  /**
   * {@inheritDoc}
   */
  protected final byte[] encode(double value) {
    return PlatformContext.convertDoubleToCDouble(value);
  }

  /**
   * {@inheritDoc}
   */
  final long getNativeSize() {
    // Sets bit 0x40 on the inherited size code and keeps every other bit as the parent computed
    // it.
    return super.getNativeSize() | 0x40L;
  }

}
