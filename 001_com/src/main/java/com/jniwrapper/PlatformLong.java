/*
 * An integer sized to the platform's long length; clone creates a new instance holding the same
 * value.
 */
package com.jniwrapper;

public class PlatformLong extends NativeSizedValue {

    public PlatformLong() {
        super(PlatformContext.getLongLength(), false);
    }

    private PlatformLong(NativeValue other) {
        this();
        setValue(other.getValue());
    }

    public Object clone() {
        return new PlatformLong(this);
    }

}
