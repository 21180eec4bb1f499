package com.jniwrapper;

/**
 * This class holds the native long value for the current platform
 */
public class NativeLong extends NumberBase
{
    /**
     * Constructs an unassigned native long value
     */
    public NativeLong()
    {
        // Width comes from PlatformContext.getShortLength() and must be 1, 2, 4 or 8.
        super(PlatformContext.getShortLength(), false);
    }

    public Object clone()
    {
        return new NativeLong(this);
    }

    /**
     * Copies the value only, not the storage.
     */
    private NativeLong(final LongValue anOther)
    {
        this();
        setValue(anOther.getValue());
    }
}
