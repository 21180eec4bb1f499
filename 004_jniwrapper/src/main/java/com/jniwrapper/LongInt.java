package com.jniwrapper;

/**
 * An integer Parameter of the platform's long size.
 */
public class LongInt extends DelegatingIntegerParameter
{
    /**
     * Creates a LongInt object with a default value <code>0</code>.
     */
    public LongInt()
    {
        // Width follows the platform's C long length.
        super(PlatformContext.getLongLength(), false);
    }

    /**
     * Takes its size from the platform first, then copies only the value from another.
     */
    private LongInt(IntegerParameter another)
    {
        this();
        setValue(another.getValue());
    }

    public Object clone()
    {
        return new LongInt(this);
    }
}
