/*
 * Holds a numeric value sized by the platform long length; clone copies the current value into a
 * new instance.
 */
package com.jniwrapper;

public class PointerValue extends NumericValue {
    public PointerValue() {
        super(PlatformContext.getLongLength(), false);
    }

    private PointerValue(final LongValue p) {
        this();
        setValue(p.getValue());
    }

    public Object clone() {
        return new PointerValue(this);
    }
}
