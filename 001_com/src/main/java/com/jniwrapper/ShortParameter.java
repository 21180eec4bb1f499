/*
 * A native short whose width comes from PlatformContext; clone copies the current value into a
 * fresh instance built by the no-arg constructor.
 */
package com.jniwrapper;

/**
 * Class ShortParameter represents short-sized number.
 *
 */
public class ShortParameter extends NativeSizedValue
{
    public ShortParameter()
    {
        super(PlatformContext.getShortLength(), true);
    }

    private ShortParameter(NativeValue value)
    {
        this();
        setValue(value.getValue());
    }

    public Object clone()
    {
        return new ShortParameter(this);
    }
}
