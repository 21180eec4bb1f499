package com.jniwrapper;

/**
 * Holds one long. Every index passes checkIndex and maps to that same value.
 */
final class LongBuffer extends AbstractMemoryAccessor {
  private long value;

  public final long getLong(int index) {
    checkIndex(index);
    return value;
  }

  public final void setLong(int index, long value) {
    checkIndex(index);
    this.value = value;
  }

}
