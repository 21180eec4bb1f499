package com.jniwrapper;

/**
 * Abstract parent class for string types that have length.
 *
 */
public abstract class FixedLengthString extends Parameter implements Marker, Sized {

  private final int count;
  private final int charSize;
  private int byteSize;
  private ObjectPointer pointer = null;

  /**
   * Constructs FixedLengthString instance with specified bytes as string content.
   *
   * @param bytes    The bytes to be transformed as string content
   * @param byteSize The length of the string in bytes
   * @param charSize The length of a character in bytes
   */
  protected FixedLengthString(byte[] bytes, int byteSize, int charSize) {
    // Storage is a new checked array of exactly byteSize bytes at offset 0.
    super(new CheckedByteArray(byteSize), 0);
    this.charSize = charSize;
    // Integer division: 10 bytes of 2-byte characters gives a count of 5.
    count = byteSize / charSize;
    this.byteSize = byteSize;
    byte[] value = bytes;
        int offset = getDelegateOffset();
    getDelegateBuffer().writeByteArray(offset, value);
    // Shorter content gets one zero character right after it. bytes.length + charSize must then
    // not exceed byteSize, or the write throws.
    if (value.length < byteSize) {
      for (int i = 0; i < this.charSize; i++) {
        getDelegateBuffer().writeByte(offset + value.length + i, (byte)0);
      }
    }
  }

  /**
   * Returns the count of characters in this instance.
   *
   * @return the count of characters in this instance.
   */
  public final int getCount() {
    return count;
  }

  /**
   * Returns string content. Please note that since here string is defined as
   * array of chars with NULL character as terminator,
   * length of result string might differ from getCount() result.
   *
   * @return string content
   */
  public final String getString() {
    // Reads up to the terminator, excluding it: computeLength characters times charSize bytes.
    byte[] buffer = getDelegateBuffer().readByteArray(getDelegateOffset(), computeLength(getDelegateBuffer(), getDelegateOffset()) * charSize);
    return decodeString(buffer);
  }

  /**
   * Returns length of the string.
   *
   * @param memoryBuffer buffer holding the string
   * @param offset       offset of the string in the buffer
   * @return The length of the string in characters
   */
  protected abstract int computeLength(MemoryAccessor memoryBuffer, int offset);

  /**
   * Returns size of whole sequence in bytes.
   *
   * @return the length in bytes
   */
  public final int getSize() {
    return byteSize;
  }

  /**
   * Gets size of pointer to current string type.
   *
   * @return the pointer length in bytes
   */
  protected final int getStorageSize() {
    return getPointerObject().getStorageSize();
  }

  /**
   * Gets an ObjectPointer instance that refers to current string.
   *
   * @return an ObjectPointer instance that refers to current string
   */
  protected final Parameter getPassedParameter() {
    return getPointerObject();
  }

  /**
   * Gets an ObjectPointer instance that refers to current string.
   *
   * @return an ObjectPointer instance that refers to current string
   */
  private ObjectPointer getPointerObject() {
    // Created once and reused, so every pointer transfer of this string shares one block.
    if (pointer == null) {
      pointer = new ObjectPointer(this);
    }
    return pointer;
  }

  final void readNested(MemoryAccessor buffer, int offset, boolean nested) {
    // Only non-nested reads follow the pointer; nested reads are ignored here.
    if (!nested) {
      getPointerObject().readIndirect(buffer, offset, false);
    }
  }

  final void writeNested(MemoryAccessor buffer, int offset, boolean nested) {
    if (nested) {
      super.writeIndirect(buffer, offset, nested);
    } else {
      getPointerObject().writeIndirect(buffer, offset, false);
    }
  }

  /**
   * {@inheritDoc}
   */
  public final void writeValue(MemoryAccessor buffer, int offset, boolean nested) {
    // Copies content plus terminator, (length + 1) * charSize bytes. Example: "ab" with 2-byte
    // characters writes 6 bytes, not byteSize.
    buffer.writeByteArray(offset, getDelegateBuffer().readByteArray(getDelegateOffset(), (computeLength(getDelegateBuffer(), getDelegateOffset()) + 1) * charSize));
  }

  /**
   * {@inheritDoc}
   */
  public final void readValue(MemoryAccessor buffer, int offset, boolean nested) {
        // The length comes from the source buffer. Source text plus terminator must fit in
        // byteSize, or the copy throws.
        getDelegateBuffer().writeByteArray(getDelegateOffset(), buffer.readByteArray(offset, (computeLength(buffer, offset) + 1) * charSize));
    }

  /**
   * {@inheritDoc}
   */
  public boolean equals(Object o) {
    if (o instanceof FixedLengthString) {
      FixedLengthString wrapper = (FixedLengthString)o;
      // Compares decoded text, so bytes after the terminator do not affect equality.
      return getString().equals(wrapper.getString());
    }
    return super.equals(o);
  }

  /**
   * {@inheritDoc}
   */
  public int hashCode() {
    int result = 0;
    String string = getString();
    if (string != null) {
      result = string.hashCode();
    }
    return result;
  }

  /**
   * Creates String from the byte data that is provided as a parameter.
   *
   * @param bytes    The byte data to be transformed to a String
   * @return String object
   */
  protected abstract String decodeString(byte[] bytes);

  /**
   * Gets string content.
   *
   * @return string content
   */
  public String toString() {
    return getString();
  }

  /**
   * Returns size of a character in bytes.
   *
   * @return the character size in bytes
   */
  public int getCharSize() {
    return charSize;
  }
}
