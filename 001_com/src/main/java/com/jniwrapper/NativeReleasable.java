package com.jniwrapper;

/**
 * A native resource that {@link NativeResourceCollector} releases once its owner is collected or the
 * VM shuts down.
 */
interface NativeReleasable
{
    void release();
}
