/*
 * Two-byte signed integer kept in its own buffer at its offset. setValue truncates to short, so
 * 70000 is stored as 4464, and getValue sign-extends, so stored 0xFFFF reads back as -1.
 * readFromBuffer copies this value into another buffer, and writeToBuffer copies it back.
 */
package com.jniwrapper;

public class Int16 extends AbstractIntegerParameter
{
    public Int16()
    {
        this((short) 0);
    }

    private Int16(short value)
    {
        setValue(value);
    }

    private Int16(IntegerParameter src)
    {
        this((short) src.getValue());
    }


    public final int getNativeSize()
    {
        return 2;
    }

    public Object clone()
    {
        return new Int16(this);
    }


    public final long getValue()
    {
        return getBuffer().readShort(getOffset());
    }

    public final void setValue(long var)
    {
        getBuffer().writeShort(getOffset(), (short) var);
    }


    public final long getAddress()
    {
        return 0x04L;
    }


    public final void readFromBuffer(DataBuffer buffer, int offset, boolean internal)
    {
        buffer.writeShort(offset, (short) getValue());
    }

    public final void writeToBuffer(DataBuffer buffer, int offset, boolean internal)
    {
        setValue(buffer.readShort(offset));
    }


    /**
     * Copies the value out only when internal is false.
     */
    public final void readOutput(DataBuffer buffer, int offset, boolean internal)
    {
        if (!internal)
        {
            buffer.writeShort(offset, (short) getValue());
        }
    }


    /**
     * Takes the value from the buffer only when preserveOffset is true; otherwise it is left
     * unchanged.
     */
    public final void writeOutput(DataBuffer buffer, int offset, boolean preserveOffset)
    {
        if (preserveOffset)
        {
            setValue(buffer.readShort(offset));
        }
    }


}
