/*
 * Holds a C float: the value is kept as a double, stored in the platform's float length, and
 * converted to and from native bytes by PlatformContext; clones copy the current value.
 */
package com.jniwrapper;

/**
 * This class is analog of <code>float</code> value.
 */
public class FloatValue extends FloatingPointValue
{

    private static int floatLength = PlatformContext.getFloatLength();

    public FloatValue()
    {
        this(0f);
    }

    private FloatValue(double value)
    {
        super(value, floatLength);
    }

    private FloatValue(FloatValue original)
    {
        this(original.getValue());
    }

    public Object clone()
    {
        return new FloatValue(this);
    }

    protected final double decodeValue(byte[] bytes)
    {
        return PlatformContext.convertCFloatToDouble(bytes);
    }

    protected final byte[] encodeValue(double value)
    {
        return PlatformContext.convertDoubleToCFloat(value);
    }

}
