package com.jniwrapper;

/**
 * A parameter whose value is an integer that can be read and set as a <code>long</code>.
 */
public interface NativeValue
{
    long getValue();

    void setValue(long value);
}
