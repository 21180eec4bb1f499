/*
 * Accessor that keeps a single pointer value in a long field, with each access validated by
 * checkOffset.
 */
package com.jniwrapper;

final class LongStorage extends Accessor
{
  private long value;

  public final long readPointer(int offset)
  {
    checkOffset(offset);
    return value;
  }

  public final void writePointer(int offset, long v)
  {
    checkOffset(offset);
    value = v;
  }
}
