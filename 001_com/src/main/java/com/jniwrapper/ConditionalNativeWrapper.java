/*
 * Wraps one parameter so that data flows only one way per mode: plain and optional writes happen
 * only when the call is not by reference, and reads only when it is. The constructors are private,
 * so instances come only from clone, which wraps a clone of the wrapped parameter.
 */
package com.jniwrapper;

/**
 * Parameter wrapper that writes its value only when not passed by reference
 * and reads it only when passed by reference.
 */
public class ConditionalNativeWrapper extends NativeWrapper
{

    private ConditionalNativeWrapper(Parameter pointer)
    {
        super(pointer);
    }

    private ConditionalNativeWrapper(ConditionalNativeWrapper original) throws CloneNotSupportedException
    {
        this((Parameter) original.getWrappedParameter().clone());
    }

    /**
     * With byReference true the write is skipped and the buffer is left untouched.
     */
    public final void write(Buffer buffer, int offset, boolean byReference)
    {
        if (!byReference)
        {
            super.write(buffer, offset, byReference);
        }
    }

    public final void read(Buffer buffer, int offset, boolean byReference)
    {
        if (byReference)
        {
            super.read(buffer, offset, byReference);
        }
    }

    public final void writeOptional(Buffer buffer, int offset, boolean byReference)
    {
        if (!byReference)
        {
            super.writeOptional(buffer, offset, byReference);
        }
    }

    public final void readOptional(Buffer buffer, int offset, boolean byReference)
    {
        if (byReference)
        {
            super.readOptional(buffer, offset, byReference);
        }
    }

    public Object clone() throws CloneNotSupportedException
    {
        return new ConditionalNativeWrapper(this);
    }
}
