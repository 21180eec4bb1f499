package com.teamdev.filewatch;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The log used when log4j is not available: messages go to java.util.logging.
 */
final class FallbackLog extends Log {

    private final Logger logger = Logger.getLogger("com.teamdev.filewatch");

    public void log(Object o) {
        logger.fine(String.valueOf(o));
    }

    public void logError(Object o, Throwable throwable) {
        logger.log(Level.SEVERE, String.valueOf(o), throwable);
    }
}
