/*
 * Wraps another Parameter and forwards buffer binding, size queries, reads, writes and toString to
 * it. Subclasses may override the non-final forwarding methods such as perform, getNativeSize and
 * the read and write hooks. setBuffer, getBuffer, getOffset, readThrough and writeThrough are
 * final and always reach the delegate.
 */
package com.jniwrapper;

public abstract class DelegatingParameter extends Parameter
{
    private Parameter delegate;


    public DelegatingParameter(Parameter realParameter)
    {
        // The superclass gets null and 0 because the buffer, offset and size accessors below all
        // answer from the delegate instead.
        super(null, 0);
        delegate = realParameter;
    }


    public void perform(IOPerformer performer, DataBuffer buffer, int offset, boolean preserveOffset, boolean updateNativeResource)
    {
        delegate.perform(performer,buffer,offset,preserveOffset, updateNativeResource);
    }


    public final void setBuffer(DataBuffer buffer, int offset, boolean preserveOffset)
    {
        delegate.setBuffer(buffer, offset, preserveOffset);
    }

    public final DataBuffer getBuffer()
    {
        return delegate.getBuffer();
    }

    public final int getOffset()
    {
        return delegate.getOffset();
    }

    /**
     * Returns the wrapped parameter so callers can reach its own type.
     */
    public final Parameter getDelegate()
    {
        return delegate;
    }

    public int getNativeSize()
    {
        return delegate.getNativeSize();
    }


    public void readFromBuffer(DataBuffer buffer, int offset, boolean writeThrough)
    {
        delegate.readFromBuffer(buffer, offset, writeThrough);
    }

    public void writeToBuffer(DataBuffer buffer, int offset, boolean readThrough)
    {
        delegate.writeToBuffer(buffer, offset, readThrough);
    }

    public final void readThrough(DataBuffer buffer, int offset, boolean reallocate)
    {
        delegate.readThrough(buffer, offset, reallocate);
    }

    public final void writeThrough(DataBuffer buffer, int offset, boolean b)
    {
        delegate.writeThrough(buffer, offset, b);
    }

    public void readOutput(DataBuffer buffer, int offset, boolean b)
    {
        delegate.readOutput(buffer, offset, b);
    }

    public void writeOutput(DataBuffer buffer, int offset, boolean b)
    {
        delegate.writeOutput(buffer, offset, b);
    }


    public String toString() {
        return delegate.toString();
    }

}
