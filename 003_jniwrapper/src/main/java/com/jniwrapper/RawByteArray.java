/*
 * Stores bytes in a fixed Java array sized at construction, with no offset check of its own;
 * out-of-range indexes or lengths fail only through System.arraycopy or array bounds exceptions.
 */
package com.jniwrapper;

final class RawByteArray extends AbstractMemoryAccessor {

  private byte[] array;

  public RawByteArray(int size) {
    array = new byte[size];
  }

  public final void writeByteArray(int index, byte[] bytes) {
    System.arraycopy(bytes, 0, array, index, bytes.length);
  }

  public final byte[] readByteArray(int index, int byteSize) {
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
