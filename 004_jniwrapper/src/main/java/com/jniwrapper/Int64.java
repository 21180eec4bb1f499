/*
 * Eight-byte integer kept in its own buffer at its offset, stored without truncation. getValue is
 * not final, unlike setValue, so subclasses may change how it is read.
 */
package com.jniwrapper;

public class Int64 extends AbstractIntegerParameter
{
    public Int64()
    {
        this(0L);
    }


    public Int64(long var)
    {
        setValue(var);
    }

    private Int64(IntegerParameter src)
    {
        this(src.getValue());
    }


    public final int getNativeSize()
    {
        return 8;
    }

    public Object clone()
    {
        return new Int64(this);
    }


    public long getValue()
    {
        return getBuffer().readLong(getOffset());
    }

    public final void setValue(long var)
    {
        getBuffer().writeLong(getOffset(), var);
    }


    public final void readFromBuffer(DataBuffer buffer, int offset, boolean internal)
    {
        buffer.writeLong(offset, getValue());
    }

    public final void writeToBuffer(DataBuffer buffer, int offset, boolean internal)
    {
        setValue(buffer.readLong(offset));
    }

}
