package com.jniwrapper;

/**
 * Encapsulates the type <code>unsigned int</code>.
 */
public class UInt extends DelegatingIntegerParameter
{
    /**
     * Creates an unsigned integer value.
     */
    public UInt()
    {
        // The width follows the platform's C int length, and the value is treated as unsigned.
        super(PlatformContext.getIntLength(), true);
    }

    private UInt(IntegerParameter parameter)
    {
        // A clone gets a fresh platform-sized value, and the source value is then copied in.
        this();
        setValue(parameter.getValue());
    }

    public Object clone()
    {
        return new UInt(this);
    }
}
