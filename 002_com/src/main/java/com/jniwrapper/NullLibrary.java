package com.jniwrapper;

/**
 * A library with a null handle.
 *
 */
final class NullLibrary extends Library
{
    /**
     * The library is named "null" and its handle is always 0.
     */
    public NullLibrary()
    {
        super("null");
    }

    final long getHandle()
    {
        return 0;
    }
}
