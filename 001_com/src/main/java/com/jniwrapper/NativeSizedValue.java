/*
 * Integer parameter that wraps a fixed-size native number chosen by byte size and signedness,
 * forwards value access to it, and compares by numeric value.
 */
package com.jniwrapper;

/**
 * Class used as base class for implementing native integer
 * values with sizes specified in constructor. It does not have any public
 * constructors.
 */
abstract class NativeSizedValue extends NativeWrapper implements NativeValue
{
    protected NativeSizedValue(int size, boolean unsigned)
    {
        super(createNumber(size, unsigned));
    }

    /**
     * Sizes 1, 2, 4 and 8 are accepted and any other throws IllegalArgumentException; at 8 bytes
     * the unsigned flag is ignored and SignedLong is always used.
     */
    private static NativeNumber createNumber(int size, boolean unsigned)
    {
        NativeNumber numb = null;
        switch (size)
        {
            case 1:
                numb = unsigned ? new ShortValue() : new ByteParameter();
                break;
            case 2:
                numb = unsigned ? new UnsignedShort() : new NativeShort();
                break;
            case 4:
                numb = unsigned ? new UnsignedInt() : new NativeInt();
                break;
            case 8:
                numb = new SignedLong();
                break;
            default:
                throw new IllegalArgumentException();
        }
        return numb;
    }

    public abstract Object clone();

    public final long getValue()
    {
        return ((NativeValue) getWrappedParameter()).getValue();
    }

    public final void setValue(long value)
    {
        ((NativeValue) getWrappedParameter()).setValue(value);
    }


    /**
     * Equal to any NativeValue with the same numeric value, even one of another width or class.
     */
    public boolean equals(Object object)
    {
        if (object instanceof NativeValue)
        {
            return getValue() == ((NativeValue) object).getValue();
        }
        return super.equals(object);
    }

    /**
     * Truncates the long to its low 32 bits; equal values still hash alike, which keeps it
     * consistent with equals.
     */
    public int hashCode()
    {
        return (int) getValue();
    }

    public String toString()
    {
        return Long.toString(getValue());
    }
}
