package com.jniwrapper;

/**
 * Value sized by PlatformContext.getLongLength(). clone copies the current value.
 */
public class ba extends NativeSizedValue {

    public ba() {
        super(PlatformContext.getLongLength(), false);
    }

    private ba(NativeValue other) {
        this();
        setValue(other.getValue());
    }

    public Object clone() {
        return new ba(this);
    }

}
