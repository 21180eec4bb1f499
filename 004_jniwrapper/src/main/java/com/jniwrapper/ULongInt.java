package com.jniwrapper;

/**
 * Encapsulates <code>unsigned long int</code>.
 */
public class ULongInt extends DelegatingIntegerParameter
{
    /**
     * Creates an <code>unsigned long</code> parameter
     */
    public ULongInt()
    {
        // The width follows the platform's C long length, so this type's size differs between
        // platforms.
        super(PlatformContext.getLongLength(), true);
    }

    private ULongInt(IntegerParameter parameter)
    {
        // A clone gets a fresh platform-sized value, and the source value is then copied in.
        this();
        setValue(parameter.getValue());
    }

    public Object clone()
    {
        return new ULongInt(this);
    }
}
