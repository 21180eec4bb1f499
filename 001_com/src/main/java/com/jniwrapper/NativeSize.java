package com.jniwrapper;

/**
 * A class capable to keep size of another native parameter.
 */
public class NativeSize extends NativeSizedValue
{
  /**
   * Constructs a new NativeSize
   */
  public NativeSize()
  {
    // The width comes from PlatformContext.getShortLength().
    super(PlatformContext.getShortLength(), false);
  }

  /**
   * Only the numeric value is copied.
   */
  private NativeSize(NativeValue value)
  {
    this();
    setValue(value.getValue());
  }


  /**
   * Returns a copy of this object.
   *
   * @return cloned copy of this NativeSize object.
   */
  public Object clone()
  {
    return new NativeSize(this);
  }
}
