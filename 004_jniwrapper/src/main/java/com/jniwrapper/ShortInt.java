package com.jniwrapper;

/**
 * Short integer type, also defined as C/C++ short int.
 *
 * @see com.jniwrapper.Parameter
 * @see com.jniwrapper.IntegerParameter
 */
public class ShortInt extends DelegatingIntegerParameter
{
  public ShortInt()
  {
    // Width is the platform's C short length rather than a fixed size.
    super(PlatformContext.getShortLength(), false);
  }

  private ShortInt(IntegerParameter i)
  {
    this();
    // Copies the value from any IntegerParameter.
    setValue(i.getValue());
  }

  public Object clone()
  {
    return new ShortInt(this);
  }

}
