/*
 * Wraps another parameter and forwards each call to it in one direction only, chosen by
 * objectMode: writeValue and readIndirect forward only when objectMode is false, and readValue and
 * writeIndirect only when it is true; otherwise the call does nothing.
 */
package com.jniwrapper;

public class ConditionalMember extends DelegatingParameter
{

    private ConditionalMember(Parameter delegate)
    {
        super(delegate);
    }

    /**
     * Copies by cloning the delegate, so the copy and the original never share one delegate
     * object.
     */
    private ConditionalMember(ConditionalMember value)
    {
        this((Parameter) value.getDelegate().clone());
    }

    public final void writeValue(MemoryAccessor bb, int offset, boolean objectMode)
    {
        if (!objectMode)
        {
            super.writeValue(bb, offset, objectMode);
        }
    }

    public final void readValue(MemoryAccessor bb, int offset, boolean objectMode)
    {
        if (objectMode)
        {
            super.readValue(bb, offset, objectMode);
        }
    }

    public final void readIndirect(MemoryAccessor bb, int offset, boolean objectMode)
    {
        if (!objectMode)
        {
            super.readIndirect(bb, offset, objectMode);
        }
    }

    public final void writeIndirect(MemoryAccessor bb, int offset, boolean objectMode)
    {
        if (objectMode)
        {
            super.writeIndirect(bb, offset, objectMode);
        }
    }

    public Object clone()
    {
        return new ConditionalMember(this);
    }
}
