package com.jniwrapper;

/**
 * Implementation of NativeResource that is not doing anything.
 */
public class NoOpResource implements NativeResource {

    /**
     * Nothing to free, so repeated calls have no effect.
     */
    public final void release() {
    }
}
