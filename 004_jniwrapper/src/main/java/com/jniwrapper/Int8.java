package com.jniwrapper;

public class Int8 extends AbstractIntegerParameter
{
    public Int8()
    {
        this((byte) 0);
    }


    /**
     * Constructs an instance of the class and initializes it with the value specified
     *
     * @param value value to set
     */
    public Int8(byte value)
    {
        setValue(value);
    }

    /**
     * Clone constructor for clone() method implementation
     *
     * @param src original object to clone
     */
    private Int8(IntegerParameter src)
    {
        this((byte) src.getValue());
    }


    public final int getNativeSize()
    {
        return 1;
    }

    public Object clone()
    {
        return new Int8(this);
    }


    public final long getValue()
    {
        return getBuffer().readByte(getOffset());
    }

    /**
     * Only the low 8 bits are kept, so 200 reads back as -56.
     */
    public final void setValue(long value)
    {
        getBuffer().writeByte(getOffset(), (byte) value);
    }


    /**
     * The same 0x04 constant as Int16, ORed into call flags when this is the return type.
     */
    public final long getAddress()
    {
        return 0x04;
    }


    /**
     * Copies this value into the given buffer; writeToBuffer reads from it.
     */
    public final void readFromBuffer(DataBuffer buffer, int offset, boolean internal)
    {
        buffer.writeByte(offset, (byte) getValue());
    }

    public final void writeToBuffer(DataBuffer buffer, int offset, boolean internal)
    {
        setValue(buffer.readByte(offset));
    }


    /**
     * Copies out only when internal is false.
     */
    public final void readOutput(DataBuffer buffer, int offset, boolean internal)
    {
        if (!internal)
        {
            buffer.writeByte(offset, (byte) getValue());
        }
    }


    /**
     * Copies in only when internal is true, the opposite condition to readOutput.
     */
    public final void writeOutput(DataBuffer buffer, int offset, boolean internal)
    {
        if (internal)
        {
            setValue(buffer.readByte(offset));
        }
    }
}
