package com.jniwrapper;

/**
 * Represents an object that can provide a size.
 */
public interface SizeProvider {
    /**
     * Returns a size.<br>
     *
     * @return a size
     */
    int getSize();
}
