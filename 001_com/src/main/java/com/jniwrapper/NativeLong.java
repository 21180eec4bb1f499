/*
 * Signed integer whose width follows the platform int length, backed by the matching fixed-size
 * number from NativeSizedValue; the value constructor and clone both go through the sized default
 * constructor.
 */
package com.jniwrapper;

/**
 * Signed integer parameter whose size is given by
 * <code>PlatformContext.getIntLength()</code>.
 */
public class NativeLong extends NativeSizedValue
{

    public NativeLong()
    {
        super(PlatformContext.getIntLength(), false);
    }

    public NativeLong(long value)
    {
        this();
        setValue(value);
    }

    private NativeLong(NativeValue original)
    {
        this();
        setValue(original.getValue());
    }

    public Object clone()
    {
        return new NativeLong(this);
    }
}
