package com.jniwrapper;

/**
 * Unchecked exception raised by the native-call layer.
 */
public class NativeException extends RuntimeException
{
    public NativeException()
    {
    }

    public NativeException(String message)
    {
        super(message);
    }

    private NativeException(Throwable cause)
    {
        super(cause);
    }

    /**
     * Returns an unchecked exception for the given one: a RuntimeException as it is, anything else
     * wrapped in a NativeException.
     */
    public static RuntimeException wrap(Throwable e)
    {
        if (e instanceof RuntimeException)
        {
            return (RuntimeException) e;
        }
        return new NativeException(e);
    }
}
