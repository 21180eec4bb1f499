package com.jniwrapper;

/**
 * This class holds a 64-bit integer value
 *
 */
public class EightByteBlock extends AbstractLongValue
{
    /**
     * Constructs an unassigned 64-bit integer value
     */
    public EightByteBlock()
    {
        this(0L);
    }

    /**
     * Constructs 64-bit integer value with specified initial value
     *
     * @param aValue the initial value
     */
    public EightByteBlock(final long aValue)
    {
        setValue(aValue);
    }

    public final int size()
    {
        return 8;
    }

    public Object clone()
    {
        return new EightByteBlock(getValue());
    }

    /**
     * The value lives in the assigned buffer at this parameter's offset, not in a field.
     */
    public long getValue()
    {
        return getBuffer().readLong2(getOffset());
    }

    public final void setValue(final long aValue)
    {
        getBuffer().writeLong2(getOffset(), aValue);
    }

    public final void writeTo(final BufferAccessor aBuffer, final int aBufferOffset, final boolean aForceWriting)
    {
        aBuffer.writeLong2(aBufferOffset, getValue());
    }

    public final void readFrom(final BufferAccessor aBuffer, final int aBufferOffset, final boolean aForceReading)
    {
        setValue(aBuffer.readLong2(aBufferOffset));
    }
}
