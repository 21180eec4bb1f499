package com.jniwrapper;

/**
 * This class provides situable type that can hold the pointers
 */
public class PointerType extends NumberBase
{
    public PointerType()
    {
        super(PlatformContext.getShortLength(), true);
    }

    /**
     * Copy constructor.
     */
    private PointerType(LongValue sample)
    {
        this();
        // The value is copied into storage that this() creates, not shared with the sample.
        setValue(sample.getValue());
    }

    public Object clone()
    {
        return new PointerType(this);
    }
}
