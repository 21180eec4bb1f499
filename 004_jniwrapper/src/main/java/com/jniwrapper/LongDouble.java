package com.jniwrapper;

/**
 * A floating-point Parameter of the platform's long double size.
 */
public class LongDouble extends AbstractFloat
{
    /**
     * Byte length of the platform's C long double, read once at class initialization and shared by
     * every instance.
     */
    private static int precision = PlatformContext.getLongDoubleLength();

    /**
     * Creates a LongDouble object with a default value <code>0</code>.
     */
    public LongDouble()
    {
        this(0.0);
    }

    private LongDouble(double value)
    {
        super(value, precision);
    }

    private LongDouble(LongDouble another)
    {
        this(another.getValue());
    }

    public Object clone()
    {
        return new LongDouble(this);
    }

    /**
     * Values pass through a Java double, so precision beyond a double's is not kept.
     */
    final public double decode(byte[] bytes)
    {
        return PlatformContext.convertCLongDoubleToDouble(bytes);
    }

    final public byte[] encode(double value)
    {
        return PlatformContext.convertDoubleToCLongDouble(value);
    }
}
