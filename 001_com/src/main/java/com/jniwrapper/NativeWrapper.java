/*
 * Every sizing, memory and marshalling call is forwarded to one parameter fixed at construction,
 * so a subclass such as a typed value only adds its own accessors through getWrappedParameter.
 * Because getBuffer and getOffset are overridden, callers see the wrapped parameter's memory
 * rather than the storage given to the superclass.
 */
package com.jniwrapper;

/**
 * A parameter that stands for another one: size, alignment, memory and marshalling are those of the
 * wrapped parameter.
 */
public abstract class NativeWrapper extends Parameter
{
    /**
     * The constructor does not check for null, so a null parameter fails with NullPointerException
     * on the first forwarded call.
     */
    private final Parameter wrapped;

    protected NativeWrapper(Parameter wrapped)
    {
        super(SingletonAccessor.getInstance(), 0);
        this.wrapped = wrapped;
    }

    protected final Parameter getWrappedParameter()
    {
        return wrapped;
    }

    public int getSize()
    {
        return wrapped.getSize();
    }

    protected int getAlignedSize()
    {
        return wrapped.getAlignedSize();
    }

    public int getDataSize()
    {
        return wrapped.getDataSize();
    }

    long getAlignment()
    {
        return wrapped.getAlignment();
    }

    protected Buffer getBuffer()
    {
        return wrapped.getBuffer();
    }

    protected int getOffset()
    {
        return wrapped.getOffset();
    }

    /**
     * Only the wrapped parameter is moved, and the wrapper follows it through the overridden
     * getBuffer and getOffset.
     */
    protected void attach(Buffer buffer, int offset, boolean addToQueue)
    {
        wrapped.attach(buffer, offset, addToQueue);
    }

    protected void visit(Marshaller m, Buffer buffer, int offset, boolean isVariadic, boolean isOut)
    {
        wrapped.visit(m, buffer, offset, isVariadic, isOut);
    }

    public void write(Buffer buffer, int offset, boolean asLibraryParameter)
    {
        wrapped.write(buffer, offset, asLibraryParameter);
    }

    public void read(Buffer buffer, int offset, boolean asLibraryParameter)
    {
        wrapped.read(buffer, offset, asLibraryParameter);
    }

    public void writeOptional(Buffer buffer, int offset, boolean isOut)
    {
        wrapped.writeOptional(buffer, offset, isOut);
    }

    public void readOptional(Buffer buffer, int offset, boolean isOut)
    {
        wrapped.readOptional(buffer, offset, isOut);
    }
}
