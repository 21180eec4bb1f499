package com.jniwrapper;

/**
 * Data type representing 32-bit unsigned integer.
 */
public class UInt32 extends AbstractIntegerParameter
{
    public UInt32()
    {
        this(0L);
    }

    /**
     * Creates an unsigned long integer.
     *
     * @param value unsigned long integer value
     */
    public UInt32(long value)
    {
        setValue(value);
    }

    private UInt32(IntegerParameter parameter)
    {
        this(parameter.getValue());
    }

    /**
     * Returns 4
     *
     * @return 4
     */
    public final int getNativeSize()
    {
        return 4;
    }

    /**
     * Returns a copy of this <code>UInt32</code> object.
     *
     * @return clone of this unsigned long integer
     */
    public Object clone()
    {
        return new UInt32(this);
    }

    /**
     * Returns an integer value of this unsigned long integer.
     *
     * @return integer value of this unsigned long integer
     */
    public final long getValue()
    {
        // readInt is signed, so adding 2^32 restores the unsigned value: -1 becomes 4294967295.
        long value = getBuffer().readInt(getOffset());
        if (value < 0)
        {
            value += 1L << 32;
        }
        return value;
    }

    /**
     * Assigns a new value to this unsigned long integer. Only the lower 4 bytes are stored.
     *
     * @param value a value to assign
     */
    public final void setValue(long value)
    {
        // Bits above 32 are dropped: 4294967296 is stored as 0.
        getBuffer().writeInt(getOffset(), (int)value);
    }

    public final void readFromBuffer(DataBuffer buffer, int offset, boolean fromCallback)
    {
        buffer.writeInt(offset, (int)getValue());
    }

    public final void writeToBuffer(DataBuffer buffer, int offset, boolean fromCallback)
    {
        // Masking gives the unsigned value; setValue then stores the same 32 bits.
        setValue(buffer.readInt(offset) & 0xFFFFFFFFL);
    }

}
