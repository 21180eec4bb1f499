package com.jniwrapper;

/**
 * Data type representing 8-bit unsigned integer.
 * <p>
 * Values are returned without sign, so a stored byte <code>0xFF</code> is returned as 255.
 */
public class UInt8 extends AbstractIntegerParameter
{
    public UInt8()
    {
        this((short)0);
    }

    /**
     * Creates an unsigned byte.
     *
     * @param value unsigned byte value
     */
    public UInt8(short value)
    {
        setValue(value);
    }

    private UInt8(IntegerParameter parameter)
    {
        this((short)parameter.getValue());
    }

    /**
     * Returns 1
     *
     * @return 1
     */
    public final int getNativeSize()
    {
        return 1;
    }

    /**
     * Returns a copy of this <code>UInt8</code> object.
     *
     * @return clone of this unsigned byte
     */
    public Object clone()
    {
        return new UInt8(this);
    }

    /**
     * Returns an integer value of this unsigned byte.
     *
     * @return integer value of this unsigned byte
     */
    public final long getValue()
    {
        // Converting the signed byte to its unsigned value.
        long value = getBuffer().readByte(getOffset());
        // readByte is signed, so adding 256 restores the unsigned value: -1 becomes 255.
        if (value < 0)
        {
            value += 256;
        }
        return value;
    }

    /**
     * Assigns a new integer value to this unsigned byte. Only the lowest byte of the value is kept.
     *
     * @param value a value to assign
     */
    public final void setValue(long value)
    {
        // Only the low byte of the value is kept: 300 becomes 44.
        getBuffer().writeByte(getOffset(), (byte)(value & 0xFF));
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
        buffer.writeByte(offset, (byte)getValue());
    }

    public final void writeToBuffer(DataBuffer buffer, int offset, boolean fromCallback)
    {
        // Masking turns a negative byte into 0..255: -1 becomes 255.
        setValue((short)buffer.readByte(offset) & 0xFF);
    }

    public final void readOutput(DataBuffer buffer, int offset, boolean fromCallback)
    {
        // Output is written only for a direct call; writeOutput acts only inside a callback.
        if (!fromCallback)
        {
            buffer.writeByte(offset, (byte)getValue());
        }
    }

    public final void writeOutput(DataBuffer buffer, int offset, boolean fromCallback)
    {
        if (fromCallback)
        {
            // A negative byte is passed on as it is; setValue masks it back to 0..255.
            setValue(buffer.readByte(offset));
        }
    }
}
