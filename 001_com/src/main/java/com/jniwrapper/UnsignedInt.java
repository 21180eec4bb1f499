package com.jniwrapper;

/**
 * Represents 32-bit unsigned integer numbers.
 */
public class UnsignedInt extends NativeNumber
{
    /**
     * Creates a new zero value unsigned 32-bit number.
     */
    public UnsignedInt()
    {
        this(0);
    }

    /**
     * Creates a new unsigned 32-bit number.
     *
     * @param value a long value. It will be automatically casted to <code>unsigned int</code>
     */
    public UnsignedInt(long value)
    {
        setValue(value);
    }

    private UnsignedInt(NativeValue source)
    {
        this(source.getValue());
    }

    public final int getSize()
    {
        return 4;
    }

    public Object clone()
    {
        return new UnsignedInt(this);
    }

    /**
     * Returns a <code>long</code> value from memory cell where internal representation of the object contains.
     *
     * @return <code>long</code> value of the number.
     */
    public final long getValue()
    {
        // readInt is signed, so a set high bit shows up as a negative value. Adding 2^32 restores
        // the range 0..4294967295, e.g. -1 becomes 4294967295.
        long value = getBuffer().readInt(getOffset());

        if (value >= 0) {
            return value;
        }

        return value + 0x100000000L;
    }

    /**
     * Sets an unsigned integer value to the memory cell where internal representation of the object
     * contains.
     *
     * @param value new <code>long</code> value
     */
    public final void setValue(long value)
    {
        // Only the low 32 bits are kept: 4294967296 is stored as 0, and -1 is read back as
        // 4294967295.
        getBuffer().writeInt(getOffset(), (int) value);
    }

    /**
     * Writes the existing value to the specified buffer.
     */
    public final void write(final Buffer buffer, final int offset, final boolean isBigEndian)
    {
        buffer.writeInt(offset, (int)getValue());
    }

    /**
     * Sets value of the number to bytes from specified buffer..
     */
    public final void read(final Buffer buffer, final int offset, final boolean isBigEndian)
    {
        // The mask yields the unsigned value before it is stored.
        setValue(0xFFFFFFFFl & buffer.readInt(offset));
    }

}
