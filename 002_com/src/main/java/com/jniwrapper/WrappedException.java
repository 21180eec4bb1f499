package com.jniwrapper;

/**
 * Runtime exception used to wrap other exceptions.
 */
public class WrappedException extends RuntimeWrapperException {

    /**
     * Creates an instance of <code>WrappedException</code>.
     * The cause being unknown.
     */
    public WrappedException() {
    }

    /**
     * Constructs a WrappedException with the specified detail message.
     */
    public WrappedException(String message) {
        super(message);
    }

    /**
     * Creates an exception wrapping the given one, or carrying only its
     * message when wrapping is not available.
     */
    public static WrappedException wrap(Throwable cause) {
        // isAvailable comes from the superclass. When it is false only the message is kept, which
        // may be null, and the cause's type and stack trace are lost.
        if (isAvailable()) {
            return new WrappedException(cause);
        } else {
            return new WrappedException(cause.getMessage());
        }
    }

    /**
     * Constructs a WrappedException wrapping the specified cause.
     *
     * @param cause the cause of the exception being wrapped
     */
    private WrappedException(Throwable cause) {
        super(cause);
    }

}
