/*
 * Holds a one-byte integer in its own buffer slot, exposes it as a long, and copies it to and from
 * other buffers at a given offset.
 */
package com.jniwrapper;

public class ByteParam extends AbstractLongValue {
  public ByteParam() {
    this((byte)0);
  }

  public ByteParam(byte value) {
    this.setValue((long)value);
  }

  private ByteParam(LongValue other) {
    // Copy constructor used by clone: reads the other value and narrows it to a byte.
    this((byte)((int)other.getValue()));
  }

  public final int size() {
    return 1;
  }

  public Object clone() {
    return new ByteParam(this);
  }

  public final long getValue() {
    // The stored byte is sign-extended, so 0xFF reads back as -1.
    return (long)this.getBuffer().readByte2(this.getOffset());
  }

  public final void setValue(long value) {
    // Only the low eight bits are kept, so setting 300 stores 44.
    this.getBuffer().writeByte2(this.getOffset(), (byte)((int)value));
  }

  final long getFlags() {
    return 4L;
  }

  public final void writeTo(BufferAccessor buffer, int offset, boolean flag) {
    buffer.writeByte2(offset, (byte)((int)this.getValue()));
  }

  public final void readFrom(BufferAccessor buffer, int offset, boolean flag) {
    this.setValue(buffer.readByte2(offset));
  }

  public final void write(BufferAccessor buffer, int offset, boolean flag) {
    // write copies out only when flag is false, while read below copies in only when it is true;
    // writeTo and readFrom copy whatever the flag.
    if (!flag) {
      buffer.writeByte2(offset, (byte)((int)this.getValue()));
    }

  }

  public final void read(BufferAccessor buffer, int offset, boolean flag) {
    if (flag) {
      this.setValue(buffer.readByte2(offset));
    }

  }
}
