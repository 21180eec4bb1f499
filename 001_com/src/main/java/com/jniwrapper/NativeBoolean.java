package com.jniwrapper;

/**
 * Marshals boolean values to native side.
 */
public class NativeBoolean extends NativeWrapper
{

  /**
   * Creating two instances runs createNumber while the class initializes, so an unsupported
   * boolean size fails then, as ExceptionInInitializerError.
   */
  static
  {
    new NativeBoolean(false);
    new NativeBoolean(true);
  }

  /**
   * Creates <code>NativeObject</code>, which represents boolean value.
   */
  public NativeBoolean()
  {
    super(createNumber());
  }

  private static NativeNumber createNumber()
  {
    // The wrapped number's width follows the platform's boolean size. Only 1, 2, 4 and 8 bytes are
    // accepted.
    switch (PlatformContext.getBoolLength())
    {
      case 1:
        return new ByteParameter();
      case 2:
        return new NativeShort();
      case 4:
        return new NativeInt();
      case 8:
        return new SignedLong();
      default:
        throw new RuntimeException("Invalid size of boolean type");
    }
  }

  /**
   * Creates new <code>NativeObject</code>, which represents boolean
   * value typically declared in native function interface.
   * @param value value to initialize <code>NativeBoolean</code> with
   */
  public NativeBoolean(boolean value)
  {
    this();
    setValue(value);
  }

  private NativeBoolean(NativeBoolean nativeBoolean)
  {
    this();
    setValue(nativeBoolean.getValue());
  }

  public boolean equals(Object obj)
  {
    if (obj == null)
    {
      return false;
    }
    if (obj instanceof NativeBoolean)
    {
      NativeBoolean booleanValue = (NativeBoolean)obj;
      return getValue() == booleanValue.getValue();
    }
    // Any nonzero value counts as true, so a NativeInt holding 2 equals NativeBoolean(true).
    if (obj instanceof NativeValue)
    {
      NativeValue value = (NativeValue)obj;
      return getValue() == (value.getValue() != 0);
    }
    return super.equals(obj);
  }

  public int hashCode()
  {
    // The hash comes from the wrapped number, which holds 1 for true and 0 for false.
    return getWrappedParameter().hashCode();
  }

  public String toString()
  {
    return Boolean.toString(getValue());
  }

  private void setValue(boolean value)
  {
    NativeValue parameter = (NativeValue)getWrappedParameter();
    // true is stored as 1 and false as 0.
    parameter.setValue(value ? 1 : 0);
  }

  /**
   * Returns value of this parameter as a boolean value.
   *
   * @return value of this parameter as a boolean
   */
  public final boolean getValue()
  {
    NativeValue parameter = (NativeValue)getWrappedParameter();
    // Any nonzero value read back from native memory is true.
    return parameter.getValue() != 0;
  }

  /**
   * Creates a new object, which is a copy of this parameter.
   *
   * @return a copy of this instance
   */
  public Object clone()
  {
    return new NativeBoolean(this);
  }

}
