/*
 * Holds a floating-point value in the platform's native float width, which is read once when the
 * class loads. Conversion between Java doubles and native bytes goes through PlatformContext, and
 * a clone is rebuilt from the decoded double.
 */
package com.jniwrapper;

public class NativeFloat extends FloatingPointParameter {

    private static int valueSize = PlatformContext.getFloatLength();


    public NativeFloat() {
        this(0);
    }

    private NativeFloat(final double value) {
        super(value, valueSize);
    }

    private NativeFloat(final NativeFloat p) {
        this(p.getValue());
    }

    public Object clone() {
        return new NativeFloat(this);
    }

    protected final double decode(final byte[] encodedData) {
        return PlatformContext.convertCFloatToDouble(encodedData);
    }

    protected final byte[] encode(final double value) {
        return PlatformContext.convertDoubleToCFloat(value);
    }
}
