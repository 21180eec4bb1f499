package com.jniwrapper;

public class FunctionExecutionException extends JNIWrapperException
{
    public FunctionExecutionException()
    {
    }

    /**
     * Constructs the new exception with the detailed message specified.
     *
     * @param message detailed messages string
     */
    public FunctionExecutionException(String message)
    {
        super(message);
    }

    /**
     * Constructs the new exception with the cause specified.
     */
    private FunctionExecutionException(Throwable cause)
    {
        super(cause);
    }

    /**
     * Creates <code>FunctionExecutionException</code> with the specified exception as its cause.
     *
     * @param e exception that is the cause of the <code>FunctionExecutionException</code>
     * @return new <code>FunctionExecutionException</code> exception
     */
    public static FunctionExecutionException create(Throwable e)
    {
        // Without the Throwable constructor only the message is kept, and the cause is dropped.
        if (isThrowableCtorAvailable())
        {
            return new FunctionExecutionException(e);
        } else
        {
            return new FunctionExecutionException(e.getMessage());
        }
    }
}
