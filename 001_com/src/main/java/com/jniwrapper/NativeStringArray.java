package com.jniwrapper;

/**
 * NativeArray to work with string arrays.
 * <p><b>Note:</b> Actual implementation of the class depends on the Operating System.
 * If current OS is Microsoft Windows not 98/Me, then {@link com.jniwrapper.NativeArrayDelegate}
 * is used otherwise {@link com.jniwrapper.FixedStringArray} class is used.
 *
 * @see com.jniwrapper.NativeArrayDelegate
 * @see com.jniwrapper.FixedStringArray
 */
public class NativeStringArray extends Parameter {
    private StringArrayBase delegate;

    /**
     * Creates a new NativeStringArray for further initialization.
     */
    public NativeStringArray() throws CloneNotSupportedException {
        // No storage is given to the superclass. Size, offset and buffer are all taken from the
        // delegate through the overrides below.
        super(null, 0);
        // When PlatformContext.isNotWindows9x() is true the wide NativeArrayDelegate is used,
        // otherwise FixedStringArray.
        delegate = PlatformContext.isNotWindows9x() ? new NativeArrayDelegate() :
                new FixedStringArray();
    }

    /**
     * Creates a new NativeStringArray implementation with a given strings, capacity and string array type.
     * Intended for internal use by {@link #clone()} method.
     *
     * @param strings initial strings of the array
     * @param capacity capacity of the array.
     * @param wide defines array element type: single byte or wide char.
     */
    private NativeStringArray(String[] strings, int capacity, boolean wide) throws CloneNotSupportedException {
        super(null, 0);
        delegate = wide ? new NativeArrayDelegate(strings, capacity) :
                new FixedStringArray(strings, capacity);
    }

    /**
     * Returns size in bytes that the object occupies in the memory.
     *
     * @return size in bytes of the object data.
     */
    public final int getSize()
    {
        // This and every method below forward unchanged to the delegate, so this object holds no
        // memory of its own.
        return delegate.getSize();
    }

    /**
     * Returns aligned size of the array.
     *
     * @return aligned size of the array
     */
    protected final int getAlignedSize()
    {
        return delegate.getAlignedSize();
    }

    /**
     * Returns the array object provided by the delegate.
     *
     * @return array object of the delegate
     */
    protected final Parameter unwrap()
    {
        return delegate.unwrap();
    }

    /**
     * Returns offset of the internal memory buffer
     *
     * @return buffer offset in bytes
     */
    protected final int getOffset()
    {
        return delegate.getOffset();
    }

    /**
     * Returns current buffer associated with the object.
     *
     * @return buffer associated with the object
     */
    protected final Buffer getBuffer()
    {
        return delegate.getBuffer();
    }

    /**
     * Sets buffer and offset to the nested primitive if any.
     */
    protected final void attach(Buffer buffer, int offset, boolean isBigEndian)
    {
        delegate.attach(buffer, offset, isBigEndian);
    }

    public final void writeBytes(byte[] resultBuffer, final int startIndex)
    {
        delegate.writeBytes(resultBuffer, startIndex);
    }

    public final void readBytes(byte[] source, final int startIndex)
    {
        delegate.readBytes(source, startIndex);
    }

    final long getAlignment()
    {
        return delegate.getAlignment();
    }

    protected final void visit(Marshaller marshaller, Buffer buffer, int offset, boolean moveIndex, boolean isBigEndian)
    {
        delegate.visit(marshaller, buffer, offset, moveIndex, isBigEndian);
    }

    public final int getDataSize()
    {
        return delegate.getDataSize();
    }

    final void writeOptionalDelegate(final Buffer buffer, final int offset, final boolean isReturned)
    {
        delegate.writeOptionalDelegate(buffer, offset, isReturned);
    }

    final void readOptionalDelegate(final Buffer buffer, final int offset, final boolean isMethodParam)
    {
        delegate.readOptionalDelegate(buffer, offset, isMethodParam);
    }

    public final void writeOptional(final Buffer buffer, final int offset, final boolean isReturned)
    {
        delegate.writeOptional(buffer, offset, isReturned);
    }

    public final void readOptional(final Buffer buffer, final int offset, final boolean isMethodParam)
    {
        delegate.readOptional(buffer, offset, isMethodParam);
    }

    public final void write(final Buffer buffer, final int offset, final boolean isReturned)
    {
        delegate.write(buffer, offset, isReturned);
    }

    public final void read(final Buffer buffer, final int offset, final boolean isMethodParam)
    {
        delegate.read(buffer, offset, isMethodParam);
    }

    /**
     * Creates and returns a copy of this object.
     *
     * @return a clone of this instance
     * @throws CloneNotSupportedException if the object's class does not
     * support the <code>clone</code> interface.
     */
    public Object clone() throws CloneNotSupportedException
    {
        // The strings and capacity are copied into a new delegate rather than sharing the
        // source's.
        return new NativeStringArray(this);
    }

    /**
     * Copy-constructor, see {@link #clone()}
     *
     * @param source source to be copied
     */
    private NativeStringArray(NativeStringArray source) throws CloneNotSupportedException {
        // The copy picks the wide form when the element size is at least the platform wide char
        // length. A clone therefore keeps the source's element type instead of repeating the
        // platform check.
        this(source.delegate.getStrings(), source.delegate.getCapacity(),
             source.delegate.getElementSize() >= PlatformContext.getWideCharLength());
    }

    public boolean equals(Object obj)
    {
        if (obj instanceof NativeStringArray) {
            NativeStringArray test = (NativeStringArray) obj;
            return delegate.equals(test.delegate);
        }
        return super.equals(obj);
    }

    /**
     * Returns a hash code for the object.
     * @return a hash code for the object
     */
    public int hashCode()
    {
        // Returns 0 when there is no delegate.
        if (delegate != null) {
            return delegate.hashCode();
        }
        else return 0;
    }
}
