package com.jniwrapper;

/**
 * A "float", a floating point value. The size of the parameter varies on a platform.
 */
public class NativeFloat extends FloatingPointParam {

    /**
     * Width comes from the platform float size. Java keeps the value as a double, and
     * PlatformContext converts it to and from C bytes.
     */
    private static int floatSize = PlatformContext.getFloatLength();

    /**
     * Creates an empty float value.
     */
    public NativeFloat() {
        this(0.0);
    }

    private NativeFloat(double value) {
        super(value, floatSize);
    }

    private NativeFloat(NativeFloat that) {
        this(that.getValue());
    }

    public Object clone() {
        return new NativeFloat(this);
    }

    protected final double decode(byte[] value) {
        return PlatformContext.convertCFloatToDouble(value);
    }

    protected final byte[] encode(double value) {
        return PlatformContext.convertDoubleToCFloat(value);
    }

}
