package com.jniwrapper;

/**
 * Writes only outside object mode and reads only in object mode, so the delegate flows out in one
 * mode and back in the other.
 */
public class ConditionalMember extends DelegatingParameter
{

    private ConditionalMember(Parameter delegate)
    {
        super(delegate);
    }

    /**
     * The delegate is cloned, so a copy never shares storage with its source.
     */
    private ConditionalMember(ConditionalMember value)
    {
        this((Parameter) value.getDelegate().clone());
    }

    public final void write(MemoryAccessor bb, int offset, boolean objectMode)
    {
        if (!objectMode)
        {
            super.write(bb, offset, objectMode);
        }
    }

    public final void read(MemoryAccessor bb, int offset, boolean objectMode)
    {
        if (objectMode)
        {
            super.read(bb, offset, objectMode);
        }
    }

    public final void writeBytes(MemoryAccessor bb, int offset, boolean objectMode)
    {
        if (!objectMode)
        {
            super.writeBytes(bb, offset, objectMode);
        }
    }

    public final void readBytes(MemoryAccessor bb, int offset, boolean objectMode)
    {
        if (objectMode)
        {
            super.readBytes(bb, offset, objectMode);
        }
    }

    public Object clone()
    {
        return new ConditionalMember(this);
    }
}
