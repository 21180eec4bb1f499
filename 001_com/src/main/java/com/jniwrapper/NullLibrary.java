package com.jniwrapper;

/**
 * Library with a null handle.
 */
final class NullLibrary extends Library
{
    public NullLibrary()
    {
        super("null");
    }

    /**
     * Handle 0 is returned whatever name the superclass holds.
     */
    final long getHandle()
    {
        return 0;
    }
}
