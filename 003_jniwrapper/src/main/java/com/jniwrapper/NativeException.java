/*
 * Exception type whose wrap factory keeps the given throwable as the cause when isCauseSupported
 * allows it, and otherwise copies only the message.
 */
package com.jniwrapper;

public class NativeException extends StructureException {

    public NativeException() {
        super();
    }

    private NativeException(Throwable cause) {
        super(cause);
    }

    public NativeException(String message) {
        super(message);
    }

    public static NativeException wrap(Throwable e) {
        if (isCauseSupported()) {
            return new NativeException(e);
        } else {
            return new NativeException(e.getMessage());
        }
    }
}
