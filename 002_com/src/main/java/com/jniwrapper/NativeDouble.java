package com.jniwrapper;

/**
 * Represents <code>double</code> value being arranged according to the native platform double
 * precision floating point type.
 */
public class NativeDouble extends FloatingPointParam
{
    /**
     * The byte width comes from the platform rather than Java's double and is read once, when the
     * class loads.
     */
    private static int doubleLength = PlatformContext.getDoubleLength();

    public NativeDouble()
    {
        this(0.0);
    }
    
    private NativeDouble(double value)
    {
        super(value, doubleLength);
    }

    private NativeDouble(NativeDouble sample)
    {
        this(sample.getValue());
    }

    /**
     * Returns copy of current parameter.
     *
     * @return copy of current parameter.
     */
    public Object clone()
    {
        return new NativeDouble(this);
    }

    protected final double decode(byte[] bytes)
    {
        // PlatformContext does the conversion both ways, so decode and encode stay symmetric.
        return PlatformContext.convertCDoubleToDouble(bytes);
    }

    protected final byte[] encode(double value)
    {
        return PlatformContext.convertDoubleToCDouble(value);
    }

    final long getFlags()
    {
        // Adds bit 0x40 to the inherited flags and keeps the other bits.
        return super.getFlags() | 0x40L;
    }
}
