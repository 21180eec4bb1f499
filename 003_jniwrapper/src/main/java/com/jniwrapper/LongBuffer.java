package com.jniwrapper;

/**
 * Holds one long. Every index passes checkOffset and maps to that same value.
 */
final class LongBuffer extends AbstractMemoryAccessor {
  private long value;

  public final long readPointer(int index) {
    checkOffset(index);
    return value;
  }

  public final void writePointer(int index, long value) {
    checkOffset(index);
    this.value = value;
  }

}
