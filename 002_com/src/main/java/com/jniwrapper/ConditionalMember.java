package com.jniwrapper;

/**
 * Indicates that underlying parameter should only be used on input and ignored
 * on output.
 * 
 * <p>
 * This is a quite special situation. Conditional members should be used with
 * care.
 * </p>
 * 
 */

public class ConditionalMember extends ValueWrapper
{
    /**
     * Constructs an ConditionalMember wrapping specified parameter and marking
     * it as conditional one
     * 
     * @param aParameter
     *            parameter to use
     */
    private ConditionalMember(final NativeObject aParameter)
    {
        super(aParameter);
    }

    /**
     * Nothing is written out when the force flag is set.
     */
    public final void writeTo(final BufferAccessor aBuffer, final int anOffset, final boolean aForceInitialize)
    {
        if (!aForceInitialize)
        {
            super.writeTo(aBuffer, anOffset, aForceInitialize);
        }
    }

    /**
     * Input is taken only when the force flag is set.
     */
    public final void readFrom(final BufferAccessor aBuffer, final int anOffset, final boolean aForceInitialize)
    {
        if (aForceInitialize)
        {
            super.readFrom(aBuffer, anOffset, aForceInitialize);
        }
    }

    /**
     * Mirrors writeTo: the write is skipped when forced.
     */
    public final void write(final BufferAccessor aBuffer, final int anOffset, final boolean aForceWrite)
    {
        if (!aForceWrite)
        {
            super.write(aBuffer, anOffset, aForceWrite);
        }
    }

    /**
     * Mirrors readFrom: the read happens only when forced.
     */
    public final void read(final BufferAccessor aBuffer, final int anOffset, final boolean aForceRead)
    {
        if (aForceRead)
        {
            super.read(aBuffer, anOffset, aForceRead);
        }
    }

    public Object clone()
    {
        return new ConditionalMember(this);
    }

    /**
     * The copy wraps the result of cloning the wrapped parameter, not the same instance.
     */
    private ConditionalMember(final ConditionalMember anOther)
    {
        this((NativeObject)anOther.getWrapped().clone());
    }
}
