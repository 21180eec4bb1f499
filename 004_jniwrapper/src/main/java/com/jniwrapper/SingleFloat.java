package com.jniwrapper;

/**
 * C float parameter. The value is held as a Java double and converted
 * to and from the platform's C float representation.
 */
public class SingleFloat extends AbstractFloat {
    /**
     * The platform's C float length, read once when the class loads.
     */
    private static int size = PlatformContext.getFloatLength();

    public SingleFloat() {
        this(0.0);
    }

    private SingleFloat(double value) {
        super(value, size);
    }

    private SingleFloat(SingleFloat sf) {
        this(sf.getValue());
    }

    public Object clone() {
        return new SingleFloat(this);
    }

    /**
     * Conversion goes through PlatformContext, so the byte layout follows the platform.
     */
    public final double decode(byte[] bytes) {
        return PlatformContext.convertCFloatToDouble(bytes);
    }

    public final byte[] encode(double value) {
        return PlatformContext.convertDoubleToCFloat(value);
    }

}
