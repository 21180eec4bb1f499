package com.jniwrapper;

/**
 * Boolean value; its string form is <code>true</code> for any non-zero value.
 */
public final class BoolParameter extends NativePointer {
    /**
     * Only 0 gives "false"; values such as 2 or -1 both give "true".
     */
    public final String toString() {
        return Boolean.toString(getValue() != 0);
    }
}
