/*
 * Double-precision floating parameter whose native length comes from
 * PlatformContext.getDoubleLength; values are converted to and from the native byte form by
 * PlatformContext.
 */
package com.jniwrapper;

public class DoubleFloat extends AbstractFloat {
    private static final int flags = PlatformContext.getDoubleLength();

    public DoubleFloat() {
        this(0.0d);
    }

    private DoubleFloat(double value) {
        super(value, flags);
    }

    /**
     * Used by clone to give the copy the same current value in a new instance.
     */
    private DoubleFloat(DoubleFloat value) {
        this(value.getValue());
    }

    public Object clone() {
        return new DoubleFloat(this);
    }

    public final double decode(byte[] encoded) {
        return PlatformContext.convertCDoubleToDouble(encoded);
    }

    public final byte[] encode(double value) {
        return PlatformContext.convertDoubleToCDouble(value);
    }

    public final long getAddress() {
        return super.getAddress() | 0x40;
    }
}
