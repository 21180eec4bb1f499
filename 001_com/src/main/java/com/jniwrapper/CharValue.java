/*
 * Stores one unsigned byte as a char in its own accessor and copies it to and from a Buffer. The
 * optional-marshalling methods write only when contentOnly is false and read only when it is true.
 */
package com.jniwrapper;

public class CharValue extends Parameter
{

  public CharValue()
  {
    this((char)0);
  }

  private CharValue(char value)
  {
    super(new LongAccessor(), 0);
    writeChar(value);
  }

  private CharValue(CharValue charValue)
  {
    this(charValue.readChar());
  }

  private char readChar()
  {
    // Masking with 0xFF turns byte -1 into char 255 instead of a negative value.
    return (char)(getBuffer().readByte(getOffset()) & 0xFF);
  }

  private void writeChar(char value)
  {
    // Only values from 0 to 255 fit in the single byte; anything larger throws.
    if (value > 255)
    {
      throw new IllegalArgumentException("value must be less than 255");
    }
    getBuffer().writeByte(getOffset(), (byte)value);
  }

  /**
   * Reports an alignment of 4 even though the value occupies one byte.
   */
  final long getAlignment()
  {
    return 4L;
  }

  public final int getSize()
  {
    return 1;
  }

  public Object clone()
  {
    return new CharValue(this);
  }

  public boolean equals(Object obj)
  {
    if (obj instanceof CharValue)
    {
      CharValue charValue = (CharValue)obj;
      return readChar() == charValue.readChar();
    }
    // Objects that are not CharValue instances fall back to Parameter equality.
    return super.equals(obj);
  }

  public int hashCode()
  {
    return readChar();
  }

  public final void write(Buffer buffer, int offset, boolean contentOnly)
  {
    buffer.writeByte(offset, (byte)readChar());
  }

  public final void read(Buffer buffer, int offset, boolean contentOnly)
  {
    char c = (char)(buffer.readByte(offset) & 0xFF);
    // Goes through writeChar, so the read value lands in this object's own storage.
    writeChar(c);
  }

  public final void writeOptional(Buffer buffer, int offset, boolean contentOnly)
  {
    if (!contentOnly)
    {
      buffer.writeByte(offset, (byte)readChar());
    }
  }

  public final void readOptional(Buffer buffer, int offset, boolean contentOnly)
  {
    if (contentOnly)
    {
      writeChar((char)(buffer.readByte(offset) & 0xFF));
    }
  }

  public String toString()
  {
    return Character.toString(readChar());
  }
}
