package com.jniwrapper;

import com.teamdev.filewatch.LongBits;

/**
 * This class represents a numeric parameter with custom bit size.
 *
 */
public class BitField extends DelegatingParameter implements LongValue {
  /**
   * Bytes of the whole storage unit. Reads decode all of them, and writes rewrite all of them.
   */
  private ArrayParameter memory;
  private int bitOffset;
  private int bitSize = 1;

  /**
   * Constructs BitField instance with the same property values as other instance.
   *
   * @param src The instance that need to be copied
   */
  private BitField(BitField src) {
    this(src.bitSize);
    bitOffset = src.bitOffset;
  }

  /**
   * Constructs BitField with specified bit size.
   *
   * @param bitSize The count of bits in the BitField
   */
  public BitField(int bitSize) {
    super(new NativePointer());
    this.bitSize = bitSize;
  }

  /**
   * Set by the containing structure. On little-endian platforms it counts from the least
   * significant bit of the unit.
   */
  final void setBitOffset(int bitOffset) {
    this.bitOffset = bitOffset;
  }

  /**
   * Returns the count of bits in the BitField.
   *
   * @return bit size
   */
  public final int getBitSize() {
    return bitSize;
  }

  /**
   * Assembles bytes little-endian, reversing them first on big-endian platforms. Example: {0x01,
   * 0x02} on x86 gives 0x0201. The unit must be at most 8 bytes to fit.
   */
  private static long bytesToLong(byte[] bytes) {
    long value = 0;
    byte[] in;
    // if system is big-endian, reverse order
    if (PlatformContext.isPpc() || PlatformContext.isSparc() || PlatformContext.isSparcV9()) {
          in = new byte[bytes.length];
          for (int i = 0; i < in.length; i++) {
            in[i] = bytes[bytes.length - i - 1];
          }
    } else {
      in = bytes;
    }

    for (int i = 0; i < in.length; ++i) {
      value += ((long)in[i] & 0xFF) << (8 * i);
    }

    return value;
  }

  /**
   * {@inheritDoc}
   */
  public final long getValue() {
    byte[] originalBytes = toBytes(memory);
    LongBits bits = new LongBits(bytesToLong(originalBytes));

    // if system is big-endian, reverse bit order
    int startIndex;
    if (PlatformContext.isPpc() || PlatformContext.isSparc() || PlatformContext.isSparcV9()) {
      // Big-endian units count from the top bit. Example: 4 bytes, offset 3, size 5 gives start 32
      // - 3 - 5 = 24.
      startIndex = (originalBytes.length << 3) - bitOffset - bitSize;
    } else {
      startIndex = bitOffset;
    }

    // The end index startIndex + bitSize - 1 is the last bit of the field.
    return bits.getBits(startIndex, startIndex + bitSize - 1);
  }

  /**
   * Sets the value for BitField.
   *
   * @param value the new value.
   */
  public final void setValue(long value) {
    byte[] originalBytes = toBytes(memory);
    LongBits bits = new LongBits(bytesToLong(originalBytes));

    // if system is big-endian, reverse bit order
    int startIndex;
    if (PlatformContext.isPpc() || PlatformContext.isSparc() || PlatformContext.isSparcV9()) {
      startIndex = (originalBytes.length << 3) - bitOffset - bitSize;
    } else {
      startIndex = bitOffset;
    }

    // Read-modify-write: only the field's bits change, and the rest of the unit is preserved.
    bits.setBits(startIndex, startIndex + bitSize - 1, value);
    long longValue = bits.toLong();
    byte[] countedBytes = new byte[originalBytes.length];
    long temp = longValue;
    // Splits the long back into bytes little-endian, then reverses them for big-endian, mirroring
    // bytesToLong.
    for (int i = 0; i < countedBytes.length; i++) {
      countedBytes[i] = (byte)temp;
      temp >>= 8;
    }
    byte[] result;
    if (PlatformContext.isPpc() || PlatformContext.isSparc() || PlatformContext.isSparcV9()) {
      result = new byte[countedBytes.length];
      for (int i = 0; i < result.length; i++) {
        result[i] = countedBytes[countedBytes.length - i - 1];
      }
    } else {
      result = countedBytes;
    }

    // Every byte is set again as a new element, even when only one bit changed.
    for (int i = 0; i < result.length; i++) {
      memory.setElement(i, new UnsignedByte(result[i]));
    }
  }

  final ArrayParameter getMemory() {
    return memory;
  }

  /**
   * Sets memory area that provides bits for this field.
   *
   * @param memory - the area that is containing bits for the field.
   */
  final void setMemory(ArrayParameter memory) {
    this.memory = memory;
  }

  /**
   * {@inheritDoc}
   */
  public boolean equals(Object o) {
    // Compares decoded values only; bit size and offset are ignored.
    if (o instanceof BitField) {
      return (getValue() == ((BitField)o).getValue());
    }
    return false;
  }

  /**
   * {@inheritDoc}
   */
  public String toString() {
    return new LongArrayType(getValue()).toString();
  }

  /**
   * {@inheritDoc}
   */
  public Object clone() {
    return new BitField(this);
  }
}
