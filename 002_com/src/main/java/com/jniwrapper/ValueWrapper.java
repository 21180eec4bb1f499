package com.jniwrapper;

/**
 * This class should be used to proxy value of primitive types into the native library.
 */
public abstract class ValueWrapper extends NativeObject
{
    /**
     * Must be non-null; every method below dereferences it.
     */
    private NativeObject wrapped;

    /**
     * Creates a value wrapper for the specified Parameter which presents specific primitive type.
     *
     * @param wrapped
     */
    public ValueWrapper(NativeObject wrapped)
    {
        // The wrapper's own buffer stays null because getBuffer and getOffset report the wrapped
        // parameter's.
        super(null, 0);
        this.wrapped = wrapped;
    }

    protected final void accept(ReferenceVisitor accessor, BufferAccessor toBuffer, int offset,
                                boolean fromNative, boolean forced)
    {
        // Every operation is forwarded, so the wrapper and the wrapped parameter share one buffer
        // and offset.
        wrapped.accept(accessor, toBuffer, offset, fromNative, forced);
    }

    protected final void assign(BufferAccessor native_buf, int firstIndex, boolean allocate)
    {
        // Assigning moves the wrapped parameter, which is where the value actually lives.
        wrapped.assign(native_buf, firstIndex, allocate);
    }

    protected final BufferAccessor getBuffer()
    {
        return wrapped.getBuffer();
    }

    protected final int getOffset()
    {
        return wrapped.getOffset();
    }

    /**
     * Returns primitive type parameter that is wrapped by this wrapper.
     *
     * @return wrapped
     */
    protected final NativeObject getWrapped()
    {
        return wrapped;
    }

    public int size()
    {
        return wrapped.size();
    }

    public void writeTo(BufferAccessor dest, int offset, boolean isNative)
    {
        wrapped.writeTo(dest, offset, isNative);
    }

    public void readFrom(BufferAccessor src, int offset, boolean isNative)
    {
        wrapped.readFrom(src, offset, isNative);
    }

    final void writeParam(BufferAccessor accessor, int offset, boolean isNative)
    {
        wrapped.writeParam(accessor, offset, isNative);
    }

    final void readParam(BufferAccessor accessor, int offset, boolean isNative)
    {
        wrapped.readParam(accessor, offset, isNative);
    }

    public void write(BufferAccessor dest, int offset, boolean isNative)
    {
        wrapped.write(dest, offset, isNative);
    }

    public void read(BufferAccessor src, int offset, boolean isNative)
    {
        wrapped.read(src, offset, isNative);
    }

    public String toString()
    {
        return wrapped.toString();
    }
}
