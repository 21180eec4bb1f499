/*
 * Base for floating-point values whose byte layout comes from the subclass's encode and decode.
 * Each instance owns a private ByteStorage sized to the value and sits at offset 0 in it. writeTo
 * and readFrom move exactly size bytes between that storage and an outside buffer, and getValue
 * decodes the stored bytes on every call.
 */
package com.jniwrapper;

public abstract class FloatingPointParam extends NativeObject {
  private final int size;

  protected FloatingPointParam(double value, int size) {
    super(new FloatingPointParam.ByteStorage(size), 0);
    this.size = size;
    // encode runs from this superclass constructor, before any subclass constructor body, so it
    // must not depend on subclass fields; its result must also fit in size bytes or the copy
    // throws.
    byte[] bytes = this.encode(value);
    this.getBuffer().writeByteArrayAt(this.getOffset(), bytes);
  }

  public final int size() {
    return this.size;
  }

  public final void writeTo(BufferAccessor buffer, int offset, boolean flag) {
    byte[] bytes = this.getBuffer().readByteArrayOf(this.getOffset(), this.size);
    buffer.writeByteArrayRange(offset, bytes, 0, this.size);
  }

  public final void readFrom(BufferAccessor buffer, int offset, boolean flag) {
    byte[] bytes = buffer.readByteArrayOf(offset, this.size);
    this.getBuffer().writeByteArrayAt(this.getOffset(), bytes);
  }

  public final double getValue() {
    // Decodes a fresh copy of the stored bytes each time, so the result reflects any readFrom
    // since the last call.
    return this.decode(this.getBuffer().readByteArrayOf(this.getOffset(), this.size));
  }

  protected abstract double decode(byte[] bytes);

  protected abstract byte[] encode(double value);

  long getFlags() {
    return 1L;
  }

  public String toString() {
    return Double.toString(this.getValue());
  }

  /**
   * Plain byte-array storage sized for one value; every copy checks the offset, then moves length
   * bytes between the start of this array and the start of the other array.
   */
  static final class ByteStorage extends AbstractBufferAccessor {
    private byte[] bytes;

    public ByteStorage(int size) {
      this.bytes = new byte[size];
    }

    public final byte[] readByteArrayOf(int offset, int length) {
      this.checkOffset(offset);
      byte[] result = new byte[length];
      System.arraycopy(this.bytes, 0, result, 0, length);
      return result;
    }

    public final void writeByteArrayAt(int offset, byte[] source) {
      this.checkOffset(offset);
      System.arraycopy(source, 0, this.bytes, 0, source.length);
    }

    public final void writeByteArrayRange(int offset, byte[] source, int sourceOffset, int length) {
      this.checkOffset(offset);
      System.arraycopy(source, 0, this.bytes, 0, length);
    }

    public final void readByteArrayRange(int offset, byte[] target, int targetOffset, int length) {
      this.checkOffset(offset);
      System.arraycopy(this.bytes, 0, target, 0, length);
    }
  }
}
