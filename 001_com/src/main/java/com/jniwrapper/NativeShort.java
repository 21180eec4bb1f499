/*
 * Signed 16-bit integer kept in the storage inherited from NativeNumber and copied to and from a
 * Buffer. The optional methods write only when contentOnly is false and read only when it is true.
 */
package com.jniwrapper;

/**
 * Marshals <code>short</code> value between Java and native worlds.
 */
public class NativeShort extends NativeNumber
{
  /**
   * Creates <code>NativeObject</code>, which represents <code>short</code>
   * value typically declared in native function interface.
   */
  public NativeShort()
  {
    this((short)0);
  }

  private NativeShort(short value)
  {
    setValue(value);
  }

  private NativeShort(NativeValue value)
  {
    // Copying truncates to the low 16 bits of the source value.
    this((short)value.getValue());
  }

  public final int getSize()
  {
    return 2;
  }

  public Object clone()
  {
    return new NativeShort(this);
  }

  
  public final long getValue()
  {
    // readShort sign-extends, so a stored 0xFFFF reads back as -1.
    return getBuffer().readShort(getOffset());
  }

  public final void setValue(long value)
  {
    // Only the low 16 bits are kept; for example, 65537 is stored as 1.
    getBuffer().writeShort(getOffset(), (short)value);
  }

  final long getAlignment()
  {
    // Alignment is reported as 4 for this 2-byte value.
    return 4L;
  }

  public final void write(Buffer buffer, int offset, boolean contentOnly)
  {
    buffer.writeShort(offset, (short)getValue());
  }

  public final void read(Buffer buffer, int offset, boolean contentOnly)
  {
    short value = buffer.readShort(offset);
    setValue(value);
  }

  public final void writeOptional(Buffer buffer, int offset, boolean contentOnly)
  {
    if (!contentOnly)
      buffer.writeShort(offset, (short)getValue());
  }

  public final void readOptional(Buffer buffer, int offset, boolean contentOnly)
  {
    if (contentOnly)
    {
      short value = buffer.readShort(offset);
      setValue(value);
    }
  }
}
