package com.jniwrapper;

import com.jniwrapper.util.FlagSet;

/**
 * Synonym for a C/C++ <code>bit-field</code>.
 *
 * <p>A <code>BitField</code> instance defines the bit-field in a given storage and is used
    internally in a Structure. Typically, the storage is a 32-bit or 64-bit
    integer <code>Int</code> or </code>ElementsArray(PrimitiveDataType)</code> for larger
    bit fields.</p>
 *
 * <p><b>Example:</b></p>
 * <pre> <code> {@library snippets/BitFieldSample.java } </code> </pre>
 */

public class BitField extends DelegatingParameter implements IntegerParameter {
  private PrimitiveArray storage;
  /**
   * Bit position of the field within storage. On little-endian platforms it counts from the least
   * significant bit.
   */
  private int bitOffset;
  private int bitSize = 1;

  /*
   * Copy constructor used by the clone() method.
   */
  private BitField(BitField p) {
      this(p.bitSize);
      bitOffset = p.bitOffset;
  }

  /**
   * Constructs a new <code>BitField</code> instance with the given number of bits.
   *
   * @param bitSize Number of bits of the given field.
   */
  public BitField(int bitSize) {
    super(new Int());
    this.bitSize = bitSize;
  }

  /**
   * Sets the bit offset. The bit size stays as fixed at construction.
   */
  public final void setLength(int length) {
    bitOffset = length;
  }

  public final int getBitSize() {
    return bitSize;
  }

  /**
   * Byte i supplies bits 8i to 8i+7, e.g. {0x01, 0x02} gives 0x0201. Only up to 8 bytes fit in the
   * long.
   */
  private static long bytesToLong(byte[] bytes) {
    long result = 0;
    // On PowerPC and SPARC the bytes are reversed first, so the big-endian layout reads the same
    // way.
    if (PlatformContext.isPowerPc() || PlatformContext.isSparc() || PlatformContext.isSparc64()) {
        byte[] bytesReversed = new byte[bytes.length];
        for(int i=0;i<bytesReversed.length;i++) {
            bytesReversed[i] =  bytes[bytes.length - i - 1];
        }
        bytes = bytesReversed;
    }
    for (int i = 0; i < bytes.length; i++) {
      result += ((long) bytes[i] & 0xFF) << (8 * i);
    }
    return result;
  }

  /**
   * Getter for the property value.
   * Buffer allocated for the field storage is parsed to fetch the field value
   * from the appropriate location in it.
   *
   * @return Value of the field as a long.
   */
  public final long getValue() {
    byte[] bytes = toBytes(storage);
    FlagSet flagSet = new FlagSet(bytesToLong(bytes));
    int startBit = 0;
    if (PlatformContext.isPowerPc() || PlatformContext.isSparc() || PlatformContext.isSparc64()) {
        // Big-endian platforms count the offset from the most significant end, e.g. 4 bytes,
        // offset 3, size 5 gives startBit 32 - 3 - 5 = 24.
        startBit = bytes.length * 8 - bitOffset - bitSize;
    } else {
        startBit = bitOffset;
    }
    return flagSet.getBits(startBit, startBit + bitSize - 1);
  }

  /**
   * Setter for the property value.
   * Buffer allocated for the field storage is parsed to store the field value
   * in the appropriate location in it.
   *
   * @param value New value of the field as a long.
   */
  public final void setValue(long value) {
    byte[] bytes = toBytes(storage);
    FlagSet flagSet = new FlagSet(bytesToLong(bytes));

    int startBit = 0;
    if (PlatformContext.isPowerPc() || PlatformContext.isSparc() || PlatformContext.isSparc64()) {
        startBit = bytes.length * 8 - bitOffset - bitSize;
    } else {
        startBit = bitOffset;
    }
    // Only the field's bits change. All other bits in storage keep their values.
    flagSet.setBits(startBit, startBit + bitSize - 1, value);

    value = flagSet.getValue();
    // Splits the updated long back into bytes, least significant first. Big-endian platforms then
    // reverse them so each byte returns to the position it was read from.
    final UInt8[] u = new UInt8[bytes.length];
    for (int i = 0; i < u.length; i++) {
        byte b = (byte) value;
        u[i] = new UInt8(b);
        value >>= 8;
    }
    UInt8[] uInverted = null;
    if (PlatformContext.isPowerPc() || PlatformContext.isSparc() || PlatformContext.isSparc64()) {
        uInverted = new UInt8[bytes.length];
        for(int i=0;i<uInverted.length;i++) {
            uInverted[i] =  u[u.length - i - 1];
        }
    } else {
        uInverted = u;
    }
    for (int i = 0; i < uInverted.length; i++) {
        storage.setElement(i, uInverted[i]);
    }
  }

  /**
   * Getter for the property storage.
   *
   * @return Value of the property storage.
   */
  public final PrimitiveArray getStorage() {
    return storage;
  }

  /**
   * Setter for the property storage.
   *
   * @param storage  value The new value of the property storage.
   */
  public final void setStorage(PrimitiveArray storage) {
    this.storage = storage;
  }

  /**
   * Two BitFields are considered to be equal if their values are the same.
   */
  public boolean equals(Object o) {
    if (o instanceof BitField) {
      // Compares only field values, not offsets or sizes.
      return getValue() == ((BitField) o).getValue();
    } else {
      return false;
    }
  }

    public String toString() {
        return new Int64(getValue()).toString();
    }

    /**
     * Creates and returns a copy of this object.
     */
    public Object clone() {
        return new BitField(this);
    }
}
