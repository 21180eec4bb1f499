/*
 * Integer parameter sized by PlatformContext.getIntLength; clone copies the current value into a
 * new instance.
 */
package com.jniwrapper;

public class Int extends DelegatingIntegerParameter
{
    public Int()
    {
        super(PlatformContext.getIntLength(), false);
    }

    private Int(IntegerParameter src)
    {
        this();
        setValue(src.getValue());
    }

    public Object clone()
    {
        return new Int(this);
    }
}
