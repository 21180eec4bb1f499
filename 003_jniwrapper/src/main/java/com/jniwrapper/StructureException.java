package com.jniwrapper;

/**
 * Base of the runtime exceptions thrown by this library.
 */
public class StructureException extends RuntimeException {
    /**
     * True when RuntimeException can carry a cause; probed once by reflection.
     */
    private static final boolean causeSupported = probeCause();

    public StructureException() {
    }

    public StructureException(String message) {
        super(message);
    }

    public StructureException(Throwable cause) {
        super(cause);
    }

    public static boolean isCauseSupported() {
        return causeSupported;
    }

    private static boolean probeCause() {
        try {
            RuntimeException.class.getConstructor(new Class[]{Throwable.class});
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }
}
