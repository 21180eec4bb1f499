package com.jniwrapper;

/**
 *  The base class for all exceptions thrown by the JNIWrapper API.<br>
 *
 *  If any of the functions of object cannot operate properly then
 *  an exception of type JNIWrapperException or its descendant is thrown.
 */
public class JNIWrapperException extends RuntimeException
{
    /**
     * Creates an exception object.
     */
    public JNIWrapperException()
    {
    }

    /**
     * Creates an exception object with a detailed message.
     *
     * @param   s  message describing the reasons of the exception.
     */
    public JNIWrapperException(String s)
    {
        super(s);
    }

    /**
     * Creates an exception object wrapping other exception.
     *
     * @param   throwable  the wrapped exception.
     */
    public JNIWrapperException(Throwable throwable)
    {
        super(throwable);
    }

    /**
     * Stays false unless the static block finds a RuntimeException(Throwable) constructor;
     * throwWrapped reads it to choose which constructor to call.
     */
    private static boolean throwableCtorAvailable = false;

    private static Class throwableClass;
    private static Class runtimeExceptionClass;

    static
    {
        try
        {
            if (runtimeExceptionClass == null)
                runtimeExceptionClass = classForName("java.lang.RuntimeException");

            // Looks the constructor up reflectively and caches Throwable's Class on first use.
            // NoSuchMethodException means the runtime lacks it, and the flag stays false.
            runtimeExceptionClass.getDeclaredConstructor(new Class[] { throwableClass == null ? (throwableClass = classForName("java.lang.Throwable")) : throwableClass });
            throwableCtorAvailable = true;
        }
        catch (NoSuchMethodException ex)
        {
            throwableCtorAvailable = false;
        }
    }

    /**
     * Returns <code>true</code> if RuntimeException(Throwable) is avaliable.
     * @return <code>true</code> if RuntimeException(Throwable) is avaliable.
     */
    public static boolean isThrowableCtorAvailable()
    {
        return throwableCtorAvailable;
    }

    /**
     * Generates compatible JNIWrapperException with a throwable
     * parameter (if throwable constructor is available)
     * @param throwable a wrapped exception
     */
    public static void throwWrapped(Throwable throwable)
    {
        // Always throws. Without the Throwable constructor only the message survives, so the cause
        // and its stack trace are lost.
        throw throwableCtorAvailable ?
                new JNIWrapperException(throwable) :
                new JNIWrapperException(throwable.getMessage());
    }

    private static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            // Turns a missing class into an Error, which the static initializers here do not
            // catch.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
