package com.jniwrapper;

/**
 * Thrown when a native library cannot be found or loaded.
 */
public class LibraryNotFoundException extends WrapperException
{
    public LibraryNotFoundException(final String aMessage)
    {
        super(aMessage);
    }
}
