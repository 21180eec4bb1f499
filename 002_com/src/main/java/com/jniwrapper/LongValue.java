/*
 * Read and write access to an integer value held as a long.
 */
package com.jniwrapper;

public interface LongValue {
    long getValue();

    void setValue(long value);
}
