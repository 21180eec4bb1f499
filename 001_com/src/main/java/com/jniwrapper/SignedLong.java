package com.jniwrapper;

/**
 * Represents 64-bit signed integer numbers.
 */
public class SignedLong extends NativeNumber
{
    /**
     * Creates a new zero value signed 64-bit number.
     */
    public SignedLong()
    {
        this(0);
    }

    /**
     * Creates a new signed 64-bit number.
     *
     * @param value a long value.
     */
    public SignedLong(long value)
    {
        setValue(value);
    }

    private SignedLong(NativeValue source)
    {
        this(source.getValue());
    }

    public final int getSize()
    {
        return 8;
    }

    public Object clone()
    {
        return new SignedLong(this);
    }

    public long getValue()
    {
        // All 8 bytes at this object's offset are read as one signed value across the full long
        // range, with no conversion.
        return getBuffer().readLong(getOffset());
    }

    public final void setValue(long value)
    {
        // Any long is stored unchanged, so setValue followed by getValue returns the same number.
        getBuffer().writeLong(getOffset(), value);
    }

    public final void write(final Buffer buffer, final int offset, final boolean isBigEndian)
    {
        buffer.writeLong(offset, getValue());
    }

    public final void read(final Buffer buffer, final int offset, final boolean isMethodParam)
    {
        setValue(buffer.readLong(offset));
    }

}
