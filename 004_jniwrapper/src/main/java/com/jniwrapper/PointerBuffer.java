/*
 * Holds a single pointer value. Each index is only validated by checkOffset, and every index reads
 * and writes that same field.
 */
package com.jniwrapper;

public class PointerBuffer extends AbstractBuffer {
  private long value;

  private PointerBuffer() {
  }

  public final void writePointer(int index, long pointer) {
    checkOffset(index);
    value = pointer;
  }

  public final long readPointer(int index) {
    checkOffset(index);
    return value;
  }
}
