/*
 * Four-byte signed integer kept in its own buffer at its offset. setValue truncates, so
 * 0x100000001L is stored as 1; readFromBuffer copies this value into another buffer, and
 * writeToBuffer copies it back.
 */
package com.jniwrapper;

public class Int32 extends AbstractIntegerParameter
{
    public Int32()
    {
        this(0);
    }

    public Int32(int var)
    {
        setValue(var);
    }

    private Int32(IntegerParameter src)
    {
        this((int) src.getValue());
    }

    public final int getNativeSize()
    {
        return 4;
    }

    public Object clone()
    {
        return new Int32(this);
    }


    public final long getValue()
    {
        return getBuffer().readInt(getOffset());
    }

    public final void setValue(long value)
    {
        getBuffer().writeInt(getOffset(), (int) value);
    }


    public final void readFromBuffer(DataBuffer buffer, int offset, boolean internal)
    {
        buffer.writeInt(offset, (int) getValue());
    }

    public final void writeToBuffer(DataBuffer buffer, int offset, boolean internal)
    {
        setValue(buffer.readInt(offset));
    }
}
