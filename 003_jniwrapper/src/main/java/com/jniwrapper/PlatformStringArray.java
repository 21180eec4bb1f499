/*
 * Wraps a string array whose encoding is chosen at construction: wide characters when the platform
 * supports Unicode, single bytes otherwise. Nearly every method forwards to that delegate, so
 * size, storage, pointer passing and memory transfers all follow the delegate, and the base
 * Parameter gets no buffer of its own. Cloning rebuilds the delegate from its decoded strings and
 * element count, and equality compares the delegates' decoded strings.
 */
package com.jniwrapper;

public class PlatformStringArray extends Parameter {

    /**
     * Set only by the constructors and never reassigned afterwards.
     */
    private AbstractStringArray delegate;

    public PlatformStringArray() {
        // Passes no buffer to the base class; getDelegateBuffer and getDelegateOffset are
        // overridden below so that they use the delegate's storage instead.
        super(null, 0);
        this.delegate = PlatformContext.isUnicodeSupported() ?
                (AbstractStringArray) new WideStringArray() : new ByteStringArray();
    }

    private PlatformStringArray(final String[] s, int size, final boolean wide) {
        super(null, 0);
        this.delegate = wide ? (AbstractStringArray) new WideStringArray(s, size) : new ByteStringArray(s, size);
    }

    private PlatformStringArray(final PlatformStringArray p) {
        // Recovers the wide flag from the element size: an element at least as long as a platform
        // wide character means a WideStringArray, while a ByteStringArray has element size 1.
        // Passing the element count as the size reproduces the original storage, since storage is
        // the count times the element size.
        this(p.delegate.getStrings(), p.delegate.getElementCount(), p.delegate.getElementSize() >= PlatformContext.getWideCharLength());
    }

    public final int getSize()
    {
        return delegate.getSize();
    }

    protected final int getStorageSize() {
        return delegate.getStorageSize();
    }

    protected final Parameter getPassedParameter() {
        return delegate.getPassedParameter();
    }

    protected final int getDelegateOffset() {
        return delegate.getDelegateOffset();
    }

    protected final MemoryAccessor getDelegateBuffer() {
        return delegate.getDelegateBuffer();
    }

    protected final void writeDelegate(final MemoryAccessor destMemory, int destOffset, final boolean first) {
        delegate.writeDelegate(destMemory, destOffset, first);
    }

    public final void readFrom(final byte bytes[], final int offset) {
        delegate.readFrom(bytes, offset);
    }
    
    public final void writeTo(byte bytes[], final int offset) {
        delegate.writeTo(bytes, offset);
    }

    final long getNativeSize() {
        return delegate.getNativeSize();
    }

    protected final void invokeOperation(final PointerOperation pr, final MemoryAccessor destMemory, int parameterOffset, final boolean isFirst, final boolean transferTarget) {
        delegate.invokeOperation(pr, destMemory, parameterOffset, isFirst, transferTarget);
    }

    /**
     * Reports the delegate's element size: 1 for byte strings, or the wide character length for
     * wide strings.
     */
    public final int getUnitSize()
    {
        return delegate.getElementSize();
    }

    final void readNested(final MemoryAccessor memory, final int offset, final boolean isFirst) {
        delegate.readNested(memory, offset, isFirst);
    }

    final void writeNested(final MemoryAccessor memory, final int offset, final boolean isFirst) {
        delegate.writeNested(memory, offset, isFirst);
    }

    public final void readIndirect(final MemoryAccessor memory, int parameterOffset, final boolean isFirst) {
        delegate.readIndirect(memory, parameterOffset, isFirst);
    }

    public final void writeIndirect(final MemoryAccessor memory, int parameterOffset, final boolean isFirst) {
        delegate.writeIndirect(memory, parameterOffset, isFirst);
    }

    public final void writeValue(final MemoryAccessor memory, final int offset, final boolean isFirst) {
        delegate.writeValue(memory, offset, isFirst);
    }

    public final void readValue(final MemoryAccessor memory, final int offset, final boolean isFirst) {
        delegate.readValue(memory, offset, isFirst);
    }

    public Object clone() {
        return new PlatformStringArray(this);
    }

    /**
     * Compares the decoded strings of both delegates, not their raw buffers, so two arrays of
     * different capacity holding the same strings are equal.
     */
    public boolean equals(Object obj) {
        if (obj instanceof PlatformStringArray) {
            final PlatformStringArray stringArray = (PlatformStringArray) obj;
            return delegate.equals(stringArray.delegate);
        }
        return super.equals(obj);
    }

    public int hashCode() {
        // Returns 0 when no delegate is set; otherwise returns the delegate's hash of its decoded
        // strings.
        if(delegate != null) {
            return delegate.hashCode();
        } else {
            return 0;
        }
    }
}
