/*
 * Signed 16-bit value kept in a delegate buffer at the delegate offset; each set narrows the long
 * to a short, and each get sign-extends it back to a long.
 */
package com.jniwrapper;

/**
 * A 2-byte integer parameter.
 */
public class Int16 extends MemoryValue
{
    public Int16()
    {
        this((short)0);
    }

    private Int16(short value)
    {
        setValue(value);
    }

    private Int16(LongValue value)
    {
        this((short) (int) value.getValue());
    }

    public final int getSize()
    {
        return 2;
    }

    public Object clone()
    {
        return new Int16(this);
    }

    public final long getValue()
    {
        return getDelegateBuffer().readShort(getDelegateOffset());
    }

    /**
     * Keeps only the low 16 bits: setting 70000 stores 4464 (70000 - 65536), and a stored 0xFFFF
     * reads back as -1.
     */
    public final void setValue(long value)
    {
        getDelegateBuffer().writeShort(getDelegateOffset(), (short) (int) value);
    }

    final long getNativeSize()
    {
        return 4;
    }

    public final void writeValue(MemoryAccessor bb, int offset, boolean objectMode)
    {
        bb.writeShort(offset, (short) (int) getValue());
    }

    public final void readValue(MemoryAccessor bb, int offset, boolean objectMode)
    {
        setValue(bb.readShort(offset));
    }

    /**
     * Copies this value out to bb only when objectMode is false, while writeIndirect below loads
     * from bb only when it is true.
     */
    public final void readIndirect(MemoryAccessor bb, int offset, boolean objectMode)
    {
        if (!objectMode)
        {
            bb.writeShort(offset, (short) (int) getValue());
        }
    }

    public final void writeIndirect(MemoryAccessor bb, int offset, boolean objectMode)
    {
        if (objectMode)
        {
            setValue(bb.readShort(offset));
        }
    }

}
