package com.jniwrapper;

import com.teamdev.filewatch.FileWatcher;

/**
 * This is probe class for FileWatcher optional dependency feature.
 * If FileWatcher class isn't in classpath JVM throws the NoClassDefFoundError
 * when goes to this class.
 */
final class FileWatcherProbe {

    /**
     * Performs null attempt to call FileWatcher api method.
     */
    static void probe() {
        try {
            // Touching FileWatcher loads the class. If it is absent, NoClassDefFoundError passes
            // through this catch to the caller.
            FileWatcher.create(null);
        } catch (NullPointerException npe) {
            // expected for the null argument
        }
    }

}
