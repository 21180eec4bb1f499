package com.jniwrapper;

/**
 * Allows object to publish its size.
 */
public interface Sized {
    /**
     * Returns the size of the current object.
     */
    int getUnitSize();
}
