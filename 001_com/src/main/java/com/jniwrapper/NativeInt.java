package com.jniwrapper;

/**
 * Marshals <code>int</code> value between Java and native world.
 */
public class NativeInt extends NativeNumber
{
  /**
   * Creates <code>NativeObject</code>, which represents <code>int</code>
   * value typically declared in native function interface.
   */
  public NativeInt()
  {
    // Always 4 bytes wide, whatever the platform's int size.
    this(0);
  }

  /**
   * Creates <code>NativeObject</code>, which represents <code>int</code>
   * value typically declared in native function interface and containing specified value.
   * @param value value to initialize <code>NativeInt</code> with.
   */
  public NativeInt(int value)
  {
    setValue(value);
  }

  /**
   * The source value is narrowed to int, so only its low 32 bits survive.
   */
  private NativeInt(NativeValue value)
  {
    this((int)value.getValue());
  }

  public final int getSize()
  {
    return 4;
  }

  public Object clone()
  {
    return new NativeInt(this);
  }

  public final long getValue()
  {
    // The stored int is sign-extended into the long.
    return getBuffer().readInt(getOffset());
  }

  public final void setValue(long value)
  {
    // Keeps only the low 32 bits, so 0x100000001 is stored as 1.
    getBuffer().writeInt(getOffset(), (int)value);
  }

  public final void write(Buffer buffer, int offset, boolean contentOnly)
  {
    buffer.writeInt(offset, (int)getValue());
  }

  public final void read(Buffer buffer, int offset, boolean contentOnly)
  {
    int value = buffer.readInt(offset);
    setValue(value);
  }
}
