/*
 * Library named "null" whose native handle is always 0L.
 */
package com.jniwrapper;

final class NullLibrary extends Library
{
    public NullLibrary()
    {
        super("null");
    }

    final long getHandle()
    {
        return 0L;
    }
}
