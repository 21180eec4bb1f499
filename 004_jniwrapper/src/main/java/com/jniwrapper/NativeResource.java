package com.jniwrapper;

/**
 * A class that allows a garbage collection to dispose native resources.
 */
public interface NativeResource
{
    /**
     * Releases all native resources associated with this object.<br>
     *
     * The call of this method must indicate that the native resource
     * will not be used anymore.
     */
    void release();
}
