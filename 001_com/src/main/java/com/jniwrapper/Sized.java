package com.jniwrapper;

/**
 * A buffer that also provides a value as <code>long</code> and <code>int</code>.
 */
public interface Sized extends Buffer {

    /**
     * Returns the value as <code>long</code>.
     */
    long getLongValue();

    /**
     * Returns the value as <code>int</code>.
     */
    int getIntValue();

}
