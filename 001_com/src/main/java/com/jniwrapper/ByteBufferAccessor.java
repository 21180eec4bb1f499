/*
 * Implements Buffer by reading and writing a java.nio ByteBuffer at absolute offsets. The
 * ByteBuffer comes either from the constructor or later through setBuffer. Pointer-sized values
 * take 8 or 4 bytes, depending on the platform pointer length read when the class loads.
 */
package com.jniwrapper;

import java.nio.ByteBuffer;

/**
 * Implementation of Buffer interface, which provides access to memory over ByteBuffer.
 *
 */
class ByteBufferAccessor implements Buffer
{
  private static int pointerSize = PlatformContext.getPointerLength();

  private ByteBuffer buffer;

  /**
   * Leaves the buffer null, so setBuffer must be called before any read or write.
   */
  ByteBufferAccessor()
  {
  }

  public ByteBufferAccessor(ByteBuffer buffer)
  {
    this.buffer = buffer;
  }

  final void setBuffer(ByteBuffer buffer)
  {
    this.buffer = buffer;
  }

  public final void writeByte(int offset, byte value)
  {
    buffer.put(offset, value);
  }

  public final byte readByte(int offset)
  {
    return buffer.get(offset);
  }

  public final void writeShort(int offset, short value)
  {
    buffer.putShort(offset, value);
  }

  public final short readShort(int offset)
  {
    return buffer.getShort(offset);
  }

  public final void writeInt(int offset, int value)
  {
    buffer.putInt(offset, value);
  }

  public final int readInt(int offset)
  {
    return buffer.getInt(offset);
  }

  public final void writeLong(int offset, long value)
  {
    buffer.putLong(offset, value);
  }

  public final long readLong(int offset)
  {
    return buffer.getLong(offset);
  }

  public final void writePointer(int offset, long value)
  {
    // Pointers wider than 4 bytes are stored as a long; otherwise only the low 32 bits of the
    // value are written.
    if (pointerSize > 4)
    {
      buffer.putLong(offset, value);
    }
    else
    {
      buffer.putInt(offset, (int)value);
    }
  }

  public final long readPointer(int offset)
  {
    // On 4-byte platforms the int that is read is widened to long with sign extension.
    return (pointerSize > 4)
            ? buffer.getLong(offset)
            : buffer.getInt(offset);
  }

  /**
   * Unlike the single-value methods, the bulk transfers move the buffer's position to offset and
   * leave it just past the copied bytes. The cast keeps the chained call compiling where
   * position() returns the Buffer type.
   */
  public final void writeByteArray(int offset, final byte[] bytes,
                               final int startIndex, final int length)
  {
    ((ByteBuffer)buffer.position(offset)).put(bytes, startIndex, length);
  }

  public final void readByteArray(int offset, final byte[] bytes,
                              final int startIndex, final int length)
  {
    ((ByteBuffer)buffer.position(offset)).get(bytes, startIndex, length);
  }


  public final void writeByteArray(int offset, final byte[] bytes)
  {
    writeByteArray(offset, bytes, 0, bytes.length);
  }

  public final byte[] readByteArray(int offset, final int length)
  {
    byte[] bytes = new byte[length];
    readByteArray(offset, bytes, 0, length);
    return bytes;
  }


  /**
   * NativeBuffer overrides this to grow or shrink its memory.
   */
  public void resize(int size)
  {
    throw new UnsupportedOperationException("Method resize() is not implemented");
  }
}
