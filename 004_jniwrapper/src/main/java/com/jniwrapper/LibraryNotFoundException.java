package com.jniwrapper;

/**
 * Thrown when a native library cannot be found.
 */
public class LibraryNotFoundException extends JNIWrapperException
{
    public LibraryNotFoundException(String message)
    {
        super(message);
    }
}
