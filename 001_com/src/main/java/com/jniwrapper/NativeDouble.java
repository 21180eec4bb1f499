package com.jniwrapper;

/**
 * Provides support for 64-bit floating point (<code>double</code> type).
 * Size of <code>double</code> varies from platform to platform.
 */
public class NativeDouble extends FloatingPointValue
{
  /**
   * The width comes from the platform and is not fixed at 8 bytes.
   */
  private static int doubleSize = PlatformContext.getDoubleLength();

  /**
   * Creates: native double value typically declared in native function interface.
   * @see #NativeDouble(double)
   */
  public NativeDouble()
  {
    this(0.0);
  }

  /**
   * Creates: native <code>double</code> value typically declared in native function interface and containing specified value.
   * @param value value to be stored in native <code>double</code>
   */
  private NativeDouble(double value)
  {
    super(value, doubleSize);
  }

  private NativeDouble(NativeDouble nativeDouble)
  {
    this(nativeDouble.getValue());
  }

  public Object clone()
  {
    return new NativeDouble(this);
  }

  protected final double decodeValue(byte[] buffer)
  {
    // Converts from the platform's C double byte layout.
    return PlatformContext.convertCDoubleToDouble(buffer);
  }

  protected final byte[] encodeValue(double value)
  {
    // Converts to the platform's C double byte layout.
    return PlatformContext.convertDoubleToCDouble(value);
  }

  final long getAlignment()
  {
    return super.getAlignment() | 0x40L;
  }
}
