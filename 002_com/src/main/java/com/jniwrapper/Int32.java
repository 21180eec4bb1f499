package com.jniwrapper;

/**
 * This class holds a 32-bit integer value
 *
 */
public class Int32 extends AbstractLongValue
{
    /**
     * Constructs an unassigned 32-bit integer value
     */
    public Int32()
    {
        this(0);
    }

    /**
     * Constructs 32-bit integer value with specified initial value
     *
     * @param aValue the initial value
     */
    public Int32(final int aValue)
    {
        setValue(aValue);
    }

    public final int size()
    {
        return 4;
    }

    public Object clone()
    {
        return new Int32(this);
    }

    /**
     * The value lives in the assigned buffer at this parameter's offset, not in a field.
     */
    public final long getValue()
    {
        return getBuffer().readInt2(getOffset());
    }

    public final void setValue(final long aValue)
    {
        // Higher bits are dropped: 0x100000001L is stored as 1.
        getBuffer().writeInt2(getOffset(), (int)aValue);
    }

    /**
     * writeTo and readFrom ignore the force flag and always copy the 4 bytes.
     */
    public final void writeTo(final BufferAccessor aBuffer, final int aBufferOffset, final boolean aForceWriting)
    {
        aBuffer.writeInt2(aBufferOffset, (int)getValue());
    }

    public final void readFrom(final BufferAccessor aBuffer, final int aBufferOffset, final boolean aForceReading)
    {
        setValue(aBuffer.readInt2(aBufferOffset));
    }

    private Int32(final LongValue anOther)
    {
        this((int)anOther.getValue());
    }
}
