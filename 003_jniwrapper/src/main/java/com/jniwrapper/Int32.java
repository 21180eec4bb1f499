/*
 * Signed 32-bit value stored in a delegate buffer at the delegate offset, and read and written
 * there as an int.
 */
package com.jniwrapper;

/**
 * A 4-byte integer parameter.
 */
public class Int32 extends MemoryValue
{
    public Int32()
    {
        this(0);
    }

    public Int32(int value)
    {
        setValue(value);
    }

    private Int32(LongValue value)
    {
        this((int) value.getValue());
    }

    public final int getSize()
    {
        return 4;
    }

    public Object clone()
    {
        return new Int32(this);
    }

    public final long getValue()
    {
        return getDelegateBuffer().readInt(getDelegateOffset());
    }

    /**
     * Keeps only the low 32 bits of the long: 0x100000005L is stored as 5, and 0xFFFFFFFFL as -1.
     */
    public final void setValue(long value)
    {
        getDelegateBuffer().writeInt(getDelegateOffset(), (int) value);
    }

    public final void writeValue(MemoryAccessor bb, int offset, boolean objectMode)
    {
        bb.writeInt(offset, (int) getValue());
    }

    public final void readValue(MemoryAccessor bb, int offset, boolean objectMode)
    {
        setValue(bb.readInt(offset));
    }
}
