package com.jniwrapper;

/**
 * BooleanValue and WideChar cast their delegates to this interface to read and write integral
 * values of any width as long.
 */
public interface LongValue {

    /**
     * Returns value stored in this variable.
     */
    long getValue();

    /**
     * Sets new value for this variable.
     */
    void setValue(long value);
}
