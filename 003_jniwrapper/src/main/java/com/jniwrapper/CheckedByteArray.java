package com.jniwrapper;

/**
 * Byte-array accessor whose bulk reads and writes pass checkOffset first. Single bytes rely on Java
 * array bounds.
 */
final class CheckedByteArray extends AbstractMemoryAccessor {

  private byte[] array;

  public CheckedByteArray(int size) {
    array = new byte[size];
  }

  public final void writeByteArray(int index, byte[] bytes) {
    checkOffset(index);
    System.arraycopy(bytes, 0, array, index, bytes.length);
  }

  public final byte[] readByteArray(int index, int byteSize) {
    checkOffset(index);
    byte[] bytes = new byte[byteSize];
    System.arraycopy(array, index, bytes, 0, byteSize);
    return bytes;
  }

  public final void writeByte(int index, byte value) {
    array[index] = value;
  }

  public final byte readByte(int index) {
    return array[index];
  }

}
