/*
 * A one-byte signed number kept at this parameter's buffer offset; getValue sign-extends the
 * stored byte and setValue keeps only the low 8 bits.
 */
package com.jniwrapper;

/**
 * Class ByteParameter represents byte-sized number.
 *
 */
public class ByteParameter extends NativeNumber
{
    /**
     * Creates new instance initialized with value 0.
     */
    public ByteParameter()
    {
        this((byte)0);
    }

    /**
     * Creates new instance initialized with specified value.
     */
    public ByteParameter(byte value)
    {
        setValue(value);
    }

    /**
     * clone passes through here, giving a new instance holding the current value truncated to a
     * byte.
     */
    private ByteParameter(NativeValue value)
    {
        this((byte)value.getValue());
    }

    public final int getSize()
    {
        return 1;
    }

    public final long getValue()
    {
        return getBuffer().readByte(getOffset());
    }

    /**
     * Only the low byte is stored, e.g. setValue(300) reads back as 44 and setValue(255) reads
     * back as -1.
     */
    public final void setValue(long value)
    {
        getBuffer().writeByte(getOffset(), (byte)value);
    }

    /**
     * FunctionCaller ORs this 4 into the return type code when this is the return parameter.
     */
    final long getAlignment()
    {
        return 4;
    }

    public final void write(Buffer buffer, int offset, boolean asLibraryParameter)
    {
        buffer.writeByte(offset, (byte)getValue());
    }

    public final void read(Buffer buffer, int offset, boolean asLibraryParameter)
    {
        setValue(buffer.readByte(offset));
    }

    /**
     * Writes in the in direction only and reads in the out direction only, matching the base class
     * split.
     */
    public final void writeOptional(Buffer buffer, int offset, boolean isOut)
    {
        if (!isOut)
        {
            buffer.writeByte(offset, (byte)getValue());
        }
    }

    public final void readOptional(Buffer buffer, int offset, boolean isOut)
    {
        if (isOut) {
            setValue(buffer.readByte(offset));
        }
    }

    public Object clone()
    {
        return new ByteParameter(this);
    }
}
