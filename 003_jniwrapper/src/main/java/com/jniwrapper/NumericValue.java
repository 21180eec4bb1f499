package com.jniwrapper;

/**
 * Abstract base class for numeric values.
 */
abstract class NumericValue extends DelegatingParameter implements LongValue
{
    protected NumericValue(int size, boolean unsigned)
    {
        super(createValue(size, unsigned));
    }

    /**
     * Maps a byte width to a concrete value type. Width 8 uses the same type whether or not
     * unsigned is set. Any other width throws IllegalArgumentException.
     */
    private static MemoryValue createValue(int size, boolean unsigned)
    {
        MemoryValue value;
        switch (size)
        {
            case 1:
                value = unsigned ? new UnsignedByte() : new ByteParameter();
                break;
            case 2:
                value = unsigned ? new UnsignedShortParameter() : new Int16();
                break;
            case 4:
                value = unsigned ? new UnsignedInt() : new Int32();
                break;
            case 8:
                value = new LongArrayType();
                break;
            default:
                throw new IllegalArgumentException();
        }
        return value;
    }

    /**
     * Returns a copy of this numerical value.
     *
     * @return a copy of this parameter.
     */
    abstract public Object clone();

    /**
     * Returns current value as <tt>long</tt> number.
     *
     * @return current value.
     */
    public final long getValue()
    {
        return ((LongValue) getDelegate()).getValue();
    }

    /**
     * Sets value of numeric value to the specified value.
     *
     * @param value - new value to set.
     */
    public final void setValue(long value)
    {
        ((LongValue) getDelegate()).setValue(value);
    }

    /**
     * Returns <code>true</code> if this <code>LongValue</code>
     * is the same as the specified <code>LongValue</code>.
     *
     * @return <code>true</code> if this object is the same as
     * the <code>LongValue</code> argument; <code>false</code> otherwise.
     */
    public boolean equals(Object o)
    {
        // Compares numeric values against any LongValue, so values of different widths that hold
        // the same number are equal.
        if (o instanceof LongValue)
        {
            LongValue lv = (LongValue) o;
            return getValue() == lv.getValue();
        }
        return super.equals(o);
    }

    public int hashCode()
    {
        // Keeps the low 32 bits, so equal values always hash the same.
        return (int) getValue();
    }

    /**
     * Returns a String object representing this numeric parameter.
     *
     * @return string representation of object.
     */
    public String toString()
    {
        return Long.toString(getValue());
    }
}
