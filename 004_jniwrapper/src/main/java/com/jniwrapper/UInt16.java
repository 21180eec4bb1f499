package com.jniwrapper;

/**
 * Data type representing 16-bit unsigned integer.
 */
public class UInt16 extends AbstractIntegerParameter
{
    public UInt16()
    {
        this(0);
    }

    /**
     * Creates an unsigned short integer.
     *
     * @param value unsigned short integer value
     */
    private UInt16(int value)
    {
        setValue(value);
    }

    private UInt16(IntegerParameter parameter)
    {
        this((int)parameter.getValue());
    }

    /**
     * Returns 2
     *
     * @return 2
     */
    public final int getNativeSize()
    {
        return 2;
    }

    /**
     * Returns a copy of this <code>UInt16</code> object.
     *
     * @return copy of this <code>UInt16</code>
     */
    public Object clone()
    {
        return new UInt16(this);
    }

    /**
     * Returns an integer value of this unsigned short integer.
     *
     * @return integer value of this unsigned short integer
     */
    public final long getValue()
    {
        // readShort is signed, so adding 65536 maps the stored bits back to 0..65535: -1 becomes
        // 65535.
        long value = getBuffer().readShort(getOffset());
        if (value < 0)
        {
            value += 65536;
        }
        return value;
    }

    /**
     * Assigns a new value to this unsigned short integer. Only the lower 2 bytes are stored.
     *
     * @param value a value to assign
     */
    public final void setValue(long value)
    {
        // Only the low 16 bits are kept: 70000 is stored as 4464.
        getBuffer().writeShort(getOffset(), (short)(value & 0xFFFF));
    }

    /**
     * Returns 4.
     *
     * @return 4
     */
    public final long getAddress()
    {
        return 4;
    }

    public final void readFromBuffer(DataBuffer buffer, int offset, boolean fromCallback)
    {
        buffer.writeShort(offset, (short)getValue());
    }

    public final void writeToBuffer(DataBuffer buffer, int offset, boolean fromCallback)
    {
        // Masking gives the unsigned value before setValue stores it.
        setValue(buffer.readShort(offset) & 0xFFFF);
    }

    public final void readOutput(DataBuffer buffer, int offset, boolean fromCallback)
    {
        // Output is written only for a direct call; the reverse direction, writeOutput, acts only
        // inside a callback.
        if (!fromCallback)
        {
            buffer.writeShort(offset, (short)getValue());
        }
    }

    public final void writeOutput(DataBuffer buffer, int offset, boolean fromCallback)
    {
        if (fromCallback)
        {
            // A negative short is passed on as it is; setValue keeps its low 16 bits, so the
            // stored bits are unchanged.
            setValue(buffer.readShort(offset));
        }
    }
}
