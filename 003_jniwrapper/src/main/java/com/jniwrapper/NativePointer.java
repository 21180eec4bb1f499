package com.jniwrapper;

/**
 * A platform-dependent numeric parameter.
 */
public class NativePointer extends NumericValue
{
    /**
     * Default Constructor.
     */
    public NativePointer()
    {
        // The width comes from PlatformContext.getIntLength(); it must be 1, 2, 4 or 8, or
        // NumericValue throws IllegalArgumentException.
        super(PlatformContext.getIntLength(), false);
    }

    /**
     * Constructs this parameter with specified initial <tt>value</tt>.
     * @param value - Initial value.
     */
    public NativePointer(long value)
    {
        this();
        setValue(value);
    }

    /**
     * Copy constructor.
     */
    private NativePointer(LongValue value)
    {
        this();
        setValue(value.getValue());
    }

    /**
     * Returns a copy of this parameter.
     * @return A copy of this parameter.
     */
    public Object clone()
    {
        // The copy carries over only the value.
        return new NativePointer(this);
    }
}
