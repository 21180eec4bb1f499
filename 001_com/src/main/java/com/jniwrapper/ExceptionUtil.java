package com.jniwrapper;

/**
 * Native-layer exception with a helper that rethrows any exception unchecked.
 */
public class ExceptionUtil extends NativeException
{
    public ExceptionUtil()
    {
    }

    public ExceptionUtil(String message)
    {
        super(message);
    }

    public static void handleException(Exception e)
    {
        throw wrap(e);
    }
}
