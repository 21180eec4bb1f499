/*
 * Represents an unsigned short parameter whose width is the platform's short length, passed to the
 * superclass constructor.
 */
package com.jniwrapper;

/**
 * Encapsulates type <code>unsigned short</code>.
 */
public class UShortInt extends DelegatingIntegerParameter
{
    /**
     * Creates an <code>unsigned short</code> parameter.
     */
    public UShortInt()
    {
        super(PlatformContext.getShortLength(), true);
    }

    private UShortInt(IntegerParameter parameter)
    {
        this();
        setValue(parameter.getValue());
    }

    public Object clone()
    {
        // The clone copies only the value into a newly built instance.
        return new UShortInt(this);
    }
}
