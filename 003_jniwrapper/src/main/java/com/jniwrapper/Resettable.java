package com.jniwrapper;

/**
 * Parameters that implement this interface can be reset to initial state.
 */
public interface Resettable {

    /**
     * Restores the implementing parameter to its initial state, as each implementation defines it.
     */
    void reset();
}
