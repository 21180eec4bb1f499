/*
 * Holds a Java string as single-byte characters in a native-style buffer. The buffer is normally
 * one byte longer than the content, so a terminating zero fits. Decoding and length measuring both
 * stop at the first zero byte or at the buffer's limit.
 */
package com.jniwrapper;

/**
 * Marshals <code>String</code> between Java and native world.
 */
public final class AnsiString extends AbstractStringParameter
{
  private final static int charSize;

  static
  {
    // Each character takes one byte, and the constructors scale sizes by this value.
    charSize = 1;
  }

  public AnsiString()
  {
    this(256);
  }

  public AnsiString(int size)
  {
    this("", size);
  }

  public AnsiString(String string)
  {
    this(stringToBytes(string));
  }
  
  private AnsiString(String value, int size)
  {
    this(stringToBytes(value), size * charSize);
  }

  public AnsiString(byte[] value)
  {
    // The extra charSize bytes leave room for the terminating zero; for example, "abc" gives 3
    // bytes and a size of 4.
    this(value, value.length + charSize);
  }

  private AnsiString(byte[] value, int size)
  {
    super(value, size, charSize);
  }

  private AnsiString(AnsiString str)
  {
    this(str.getString(), str.getLength());
  }

  protected final String decode(byte[] bytes)
  {
    int length = 0;
    // Stops at the first zero byte or at getLength(), whichever comes first, so a buffer without a
    // terminator still decodes.
    while (length < getLength() && bytes[length] != 0)
    {
      length++;
    }
    return new String(bytes, 0, length);
  }

  private static byte[] stringToBytes(String s)
  {
    if (s.length() == 0)
    {
      return new byte[0];
    }
    else
    {
      return s.getBytes();
    }
  }

  public final Object clone()
  {
    return new AnsiString(this);
  }

  protected final int measureLength(Buffer mem, int offset)
  {
    // Scans at most getSize() bytes from offset and returns the position of the first zero
    // relative to offset; for example, bytes 'h','i',0 give 2. When no zero is found it returns
    // getSize().
    for (int i = offset; i < offset + getSize(); i++)
    {
      byte b = mem.readByte(i);
      if (b == 0)
      {
        return i - offset;
      }
    }
    return getSize();
  }

  public final int getDataSize()
  {
    return charSize;
  }
}
