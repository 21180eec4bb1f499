/*
 * Wraps a narrow or wide string array chosen by the platform's Unicode support and forwards every
 * NativeObject operation to it. It has no buffer of its own: getBuffer, getOffset, size and the
 * read and write methods all report the delegate's state, so changes made through either object
 * show in both.
 */
package com.jniwrapper;

/**
 * A wrapper class for an array of null-terminated strings.
 * The size of elements is platform-dependent.
 *
 */
public class StringArray extends NativeObject {

    private AbstractStringArray delegate;

    public StringArray() {
        // No memory is allocated here; the delegate owns the buffer.
        super(null, 0);
        delegate = PlatformContext.isUnicodeSupported()
                ? (AbstractStringArray) new WideStringArray()
                : new NarrowStringArray();
    }

    private StringArray(String[] elements, int elementCount, boolean unicode) {
        super(null, 0);
        this.delegate = unicode
                ? (AbstractStringArray) new WideStringArray(elements, elementCount)
                : new NarrowStringArray(elements, elementCount);
    }

    /**
     * Copies the decoded strings into a new delegate with the same element count. Wide is chosen
     * when the source's char size is at least the platform wide char length, so a narrow source of
     * char size 1 becomes wide when wide chars are 1 byte.
     */
    private StringArray(StringArray that) {
        this(that.delegate.getStrings(),
                that.delegate.getElementCount(),
                that.delegate.getCharSize() >= PlatformContext.getWideCharLength());
    }

    public final int size() {
        return delegate.size();
    }

    protected final int getAlignedSize() {
        return delegate.getAlignedSize();
    }

    protected final NativeObject resolve() {
        return delegate.resolve();
    }

    protected final int getOffset() {
        return delegate.getOffset();
    }

    protected final BufferAccessor getBuffer() {
        return delegate.getBuffer();
    }

    /**
     * Rebinding goes to the delegate, since this object was built with a null buffer.
     */
    protected final void assign(BufferAccessor memory, int offset, boolean aligned) {
        delegate.assign(memory, offset, aligned);
    }

    public final void writeBytes(byte[] value, int offset) {
        delegate.writeBytes(value, offset);
    }

    public final void readBytes(byte[] result, int offset) {
        delegate.readBytes(result, offset);
    }

    final long getFlags() {
        return delegate.getFlags();
    }

    protected final void accept(ReferenceVisitor visitor, BufferAccessor memory, int offset, boolean referenced, boolean aligned) {
        delegate.accept(visitor, memory, offset, referenced, aligned);
    }

    public final int getSize2() {
        return delegate.getSize2();
    }

    /**
     * Unaligned parameters pass through the delegate's cached Pointer rather than its bytes.
     */
    final void writeParam(BufferAccessor memory, int offset, boolean aligned) {
        delegate.writeParam(memory, offset, aligned);
    }

    final void readParam(BufferAccessor memory, int offset, boolean aligned) {
        delegate.readParam(memory, offset, aligned);
    }

    public final void write(BufferAccessor memory, int offset, boolean aligned) {
        delegate.write(memory, offset, aligned);
    }

    public final void read(BufferAccessor memory, int offset, boolean aligned) {
        delegate.read(memory, offset, aligned);
    }

    public final void writeTo(BufferAccessor memory, int offset, boolean aligned) {
        delegate.writeTo(memory, offset, aligned);
    }

    public final void readFrom(BufferAccessor memory, int offset, boolean aligned) {
        delegate.readFrom(memory, offset, aligned);
    }

    public Object clone() {
        return new StringArray(this);
    }

    public boolean equals(Object obj) {
        if (obj instanceof StringArray) {
            StringArray that = (StringArray) obj;
            // Delegates compare decoded strings, so arrays with the same contents are equal
            // whatever their width or buffer size.
            return delegate.equals(that.delegate);
        }
        return super.equals(obj);
    }

    public int hashCode() {
        if (delegate != null) {
            return delegate.hashCode();
        } else {
            return 0;
        }
    }
}
