/*
 * Holds a signed 16-bit value kept in its assigned buffer at its offset, and exposes it through
 * the long-valued get and set of the shared value type.
 */
package com.jniwrapper;

/**
 * This class holds a 16-bit short value
 * 
 */
public class Int16 extends AbstractLongValue
{
    /**
     * Constructs an unassigned short value
     */
    public Int16()
    {
        this((short)0);
    }

    /**
     * Constructs a short value with specified initial value.
     * 
     * @param aValue
     *            the initial value
     */
    private Int16(final short aValue)
    {
        setValue(aValue);
    }

    public final int size()
    {
        return 2;
    }

    public Object clone()
    {
        return new Int16(this);
    }

    /**
     * Sign-extends the stored short, so bytes holding 0xFFFF read back as -1.
     */
    public final long getValue()
    {
        return getBuffer().readShort2(getOffset());
    }

    public final void setValue(final long aValue)
    {
        // The cast keeps only the low 16 bits: 70000 is stored as 4464, and 40000 as -25536.
        getBuffer().writeShort2(getOffset(), (short)aValue);
    }

    final long getFlags()
    {
        return 4L;
    }

    public final void writeTo(final BufferAccessor aBuffer, final int aBufferOffset, final boolean aForceWriting)
    {
        aBuffer.writeShort2(aBufferOffset, (short)getValue());
    }

    public final void readFrom(final BufferAccessor aBuffer, final int aBufferOffset, final boolean aForceReading)
    {
        setValue(aBuffer.readShort2(aBufferOffset));
    }

    /**
     * Copies only when aForceWriting is false, while read below copies only when aForceReading is
     * true, so the two flags work in opposite senses.
     */
    public final void write(final BufferAccessor aBuffer, final int aBufferOffset, final boolean aForceWriting)
    {
        if (!aForceWriting)
        {
            aBuffer.writeShort2(aBufferOffset, (short)getValue());
        }
    }

    public final void read(final BufferAccessor aBuffer, final int aBufferOffset, final boolean aForceReading)
    {
        if (aForceReading)
        {
            setValue(aBuffer.readShort2(aBufferOffset));
        }
    }

    private Int16(final LongValue anOther)
    {
        this((short)anOther.getValue());
    }
}
