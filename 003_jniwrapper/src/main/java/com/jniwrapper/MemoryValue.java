package com.jniwrapper;

/**
 * Base of the integer values. The value is kept in a single-value storage of its own until the
 * parameter is placed in other memory.
 */
public abstract class MemoryValue extends Parameter implements LongValue {
    protected MemoryValue() {
        super(new SingleByteStorage(), 0);
    }

    /**
     * Integer values of any width are equal when they hold the same number.
     */
    public boolean equals(Object obj) {
        if (obj instanceof LongValue) {
            return getValue() == ((LongValue) obj).getValue();
        }
        return super.equals(obj);
    }

    /**
     * The low 32 bits, as NumericValue hashes, so equal values hash the same.
     */
    public int hashCode() {
        return (int) getValue();
    }

    public String toString() {
        return Long.toString(getValue());
    }
}
