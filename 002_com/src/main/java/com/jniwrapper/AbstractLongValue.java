/*
 * Gives long-valued native integers value semantics: equal to any LongValue holding the same
 * number, hashed the way Long hashes, and printed in decimal.
 */
package com.jniwrapper;

/**
 * Base class for integral parameters whose value is read as a Java
 * <code>long</code>. <br>
 */
abstract class AbstractLongValue extends NativeObject implements LongValue {
    protected AbstractLongValue() {
        super(new LongParameter(), 0);
    }

    public boolean equals(Object obj) {
        if (obj instanceof LongValue) {
            if (getValue() == ((LongValue) obj).getValue()) {
                return true;
            }
            else {
                return false;
            }
        }
        return super.equals(obj);
    }

    public int hashCode() {
        long value = getValue();
        // Folds the high half into the low half, so 0x100000001 gives 1 ^ 1 = 0.
        return (int) (value ^ (value >>> 32));
    }

    public String toString() {
        return String.valueOf(getValue());
    }
}
