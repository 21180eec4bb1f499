/*
 * An unchecked exception for the wrapper. Its class initializer uses reflection to check whether
 * RuntimeException declares a constructor taking a Throwable, so throwWrapped can chain the cause
 * when that constructor exists and otherwise keeps only the message.
 */
package com.jniwrapper;

/**
 * Runtime exception of the wrapper library.<br>
 */
public class RuntimeWrapperException extends RuntimeException {
    private static boolean nativeCtorAvailable = false;
    private static Class runtimeExceptionClass;
    private static Class throwableClass;

    static {
        // The Class lookups are cached lazily in the static fields; a missing constructor lands in
        // the catch and leaves the flag false.
        try {
            (runtimeExceptionClass == null ? (runtimeExceptionClass = loadClass("java.lang.RuntimeException")) : runtimeExceptionClass)
                    .getDeclaredConstructor(throwableClass == null ? (throwableClass = loadClass("java.lang.Throwable")) : throwableClass);
            nativeCtorAvailable = true;
        }
        catch (NoSuchMethodException ex) {
            nativeCtorAvailable = false;
        }
    }

    public RuntimeWrapperException() {

    }

    public RuntimeWrapperException(String msg) {
        super(msg);
    }

    protected RuntimeWrapperException(Throwable cause) {
        super(cause);
    }

    // Tells whether RuntimeException has a constructor that takes a cause
    protected static boolean isAvailable() {
        return nativeCtorAvailable;
    }

    public static void throwWrapped(Throwable ex) {
        // Always throws; without the cause constructor only the message is kept, and that message
        // may be null.
        throw nativeCtorAvailable ? new RuntimeWrapperException(ex) : new RuntimeWrapperException(ex.getMessage());
    }

    private static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
