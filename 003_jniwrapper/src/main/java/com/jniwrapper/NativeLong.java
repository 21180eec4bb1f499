package com.jniwrapper;

/**
 * A platform-dependent long parameter.
 */
public class NativeLong extends NumericValue
{
    public NativeLong()
    {
        // The width comes from PlatformContext.getShortLength(); the same width rules apply as in
        // NumericValue.
        super(PlatformContext.getShortLength(), false);
    }

    private NativeLong(LongValue value)
    {
        this();
        setValue(value.getValue());
    }

    /**
     * Returns a copy of this parameter.
     *
     * @return A copy of this parameter.
     */
    public Object clone()
    {
        return new NativeLong(this);
    }
}
