package com.jniwrapper;

/**
 * <code>NativeLongValue</code> is storage for a signed integer of native "long" size.
 * Can be used when the size of integer depends on the platform.
 */
public class NativeLongValue extends NumberBase {

    /**
     * Creates an empty <code>NativeLongValue</code>
     */
    public NativeLongValue() {
        // Width comes from the platform's C long size.
        super(PlatformContext.getLongLength(), false);
    }

    /**
     * Copies the value from any LongValue into new storage of the platform width.
     */
    private NativeLongValue(LongValue that) {
        this();
        setValue(that.getValue());
    }

    public Object clone() {
        return new NativeLongValue(this);
    }

}
