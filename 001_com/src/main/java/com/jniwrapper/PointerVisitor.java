package com.jniwrapper;

/**
 * Intermediate class, which applies actual operations on the object to its memory.
 * Used to read object's content from native memory.
 */
final class PointerVisitor implements Marshaller
{

  public final void marshal(Parameter value, Buffer buffer, int offset, boolean storageCheck)
  {
    // Pointer-aware values are always re-attached. Other values are re-attached only when they are
    // not already at this block and offset.
    if (value instanceof PointerAware)
    {
      value.attach(buffer, offset, true);
      return;
    }
    if (!Pointer.isSameAddress(value, buffer, offset))
    {
      value.attach(buffer, offset, true);
    }
  }

  public final void applyToPointer(Pointer pointer, Buffer buffer, int offset, boolean contentOnly)
  {
    pointer.read(buffer, offset, contentOnly);
  }
}
