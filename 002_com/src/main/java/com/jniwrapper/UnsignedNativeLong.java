package com.jniwrapper;

/**
 * This class represents an integral type whose size is
 * the platform's long length.
 */
public final class UnsignedNativeLong extends NumberBase {
    public UnsignedNativeLong() {
        // The width follows the platform long length, not the pointer length.
        super(PlatformContext.getLongLength(), true);
    }

    private UnsignedNativeLong(LongValue source) {
        this();
        setValue(source.getValue());
    }

    /**
     * The clone copies only the value into a new instance.
     */
    public final Object clone() {
        return new UnsignedNativeLong(this);
    }
}
