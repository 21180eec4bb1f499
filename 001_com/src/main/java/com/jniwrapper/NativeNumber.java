/*
 * Base for integer native values kept in their own LongAccessor storage. Equality compares
 * getValue() with any NativeValue, and hashing XORs the two halves of the long.
 */
package com.jniwrapper;

/**
 * Abstract class for numeric data types, which communicate with native environment.
 */
abstract class NativeNumber extends Parameter implements NativeValue
{
  protected NativeNumber()
  {
    super(new LongAccessor(), 0);
  }

  public boolean equals(Object obj)
  {
    if (obj instanceof NativeValue)
    {
      NativeValue number = (NativeValue)obj;
      return getValue() == number.getValue();
    }
    return super.equals(obj);
  }

  public int hashCode()
  {
    long value = getValue();
    return (int)(value ^ (value >>> 32));
  }

  public String toString()
  {
    return Long.toString(getValue());
  }
}
