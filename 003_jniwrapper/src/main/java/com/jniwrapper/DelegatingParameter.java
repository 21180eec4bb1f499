package com.jniwrapper;

/**
 * Implements default behavior for a delegating parameter.
 * When this parameter used, all methods are redirected to corresponding methods of a given delegate.
 *
 */
public abstract class DelegatingParameter extends Parameter {

  /**
   * Set once in the constructor and used by every call below, so a null delegate fails on first
   * use.
   */
  private Parameter delegate;

  public DelegatingParameter(Parameter delegate) {
    // No buffer of its own: buffer and offset queries return the delegate's, so both share one
    // storage.
    super(null, 0);
    this.delegate = delegate;
  }

  /**
   * Final so pointer operations always reach the delegate's handling, including ObjectPointer's
   * own override.
   */
  protected final void invokeOperation(PointerOperation operation, MemoryAccessor memoryBuffer,
                int offset, boolean writing, boolean byReference)
  {
        delegate.invokeOperation(operation, memoryBuffer, offset, writing, byReference);
    }

  protected final void writeDelegate(MemoryAccessor buffer, int offset, boolean writing) {
    delegate.writeDelegate(buffer, offset, writing);
  }

  /**
   * Retures the internal memory buffer for given delegate.
   *
   * @return the buffer for current delegate
   */
  protected final MemoryAccessor getDelegateBuffer()
  {
    return delegate.getDelegateBuffer();
    }

  protected final int getDelegateOffset() {
    return delegate.getDelegateOffset();
  }

  /**
   * Lets subclasses reach the delegate directly, for behaviour the forwarding methods do not
   * cover.
   */
  protected final Parameter getDelegate() {
    return delegate;
  }

  /**
   * {@inheritDoc}
   */
  public int getSize()
  {
        // Size, value and indirect transfers are not final. A subclass may replace them but still
        // shares the delegate's buffer.
        return delegate.getSize();
  }

  /**
   * {@inheritDoc}
   */
  public void writeValue(MemoryAccessor buffer, int offset, boolean writing)
  {
        delegate.writeValue(buffer, offset, writing);
    }

  /**
   * {@inheritDoc}
   */
  public void readValue(MemoryAccessor buffer, int offset, boolean usePointer)
  {
        delegate.readValue(buffer, offset, usePointer);
    }

  /**
   * {@inheritDoc}
   */
  final void readNested(MemoryAccessor parentBuffer, int parentOffset, boolean usePointer) {
    // Nested transfers are final, so subclasses cannot alter how the delegate joins a parent
    // buffer.
    delegate.readNested(parentBuffer, parentOffset, usePointer);
  }

  /**
   * {@inheritDoc}
   */
  final void writeNested(MemoryAccessor parentBuffer, int parentOffset, boolean usePointer) {
    delegate.writeNested(parentBuffer, parentOffset, usePointer);
  }

  /**
   * {@inheritDoc}
   */
  public void readIndirect(MemoryAccessor buffer, int offset, boolean nested) {
    delegate.readIndirect(buffer, offset, nested);
  }

  /**
   * {@inheritDoc}
   */
  public void writeIndirect(MemoryAccessor buffer, int offset, boolean nested) {
    delegate.writeIndirect(buffer, offset, nested);
  }

  /**
   * Returns string representation of a value this parameter beares.
   *
   * @return string representation of delegate value.
   */
  public String toString() {
    return delegate.toString();
  }
}
