package com.jniwrapper;

/**
 * Stores a 16-bit value in a two-byte buffer slot and presents it as an unsigned long in the range
 * 0 to 65535.
 */
public class UnsignedShortParam extends AbstractLongValue {
  public UnsignedShortParam() {
    this(0);
  }

  private UnsignedShortParam(int value) {
    this.setValue((long)value);
  }

  private UnsignedShortParam(LongValue other) {
    this((int)other.getValue());
  }

  public final int size() {
    return 2;
  }

  public Object clone() {
    return new UnsignedShortParam(this);
  }

  public final long getValue() {
    long value;
    // readShort2 returns a signed short; adding 65536 to negatives maps the bits 0xFFFF, read as
    // -1, to 65535.
    return (value = (long)this.getBuffer().readShort2(this.getOffset())) >= 0L ? value : value + 65536L;
  }

  public final void setValue(long value) {
    // Masking keeps the low 16 bits, so 70000 is stored as 4464 and -1 as 65535.
    this.getBuffer().writeShort2(this.getOffset(), (short)((int)(value & 65535L)));
  }

  final long getFlags() {
    return 4L;
  }

  public final void writeTo(BufferAccessor buffer, int offset, boolean flag) {
    buffer.writeShort2(offset, (short)((int)this.getValue()));
  }

  public final void readFrom(BufferAccessor buffer, int offset, boolean flag) {
    // The mask turns the signed read into 0 to 65535 before storing.
    this.setValue((long)(buffer.readShort2(offset) & 0xffff));
  }

  public final void write(BufferAccessor buffer, int offset, boolean flag) {
    if (!flag) {
      buffer.writeShort2(offset, (short)((int)this.getValue()));
    }

  }

  public final void read(BufferAccessor buffer, int offset, boolean flag) {
    if (flag) {
      // Unlike readFrom this passes the signed short on, but setValue's mask stores the same bits.
      this.setValue((long)buffer.readShort2(offset));
    }

  }
}
