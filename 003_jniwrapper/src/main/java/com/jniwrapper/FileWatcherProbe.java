/*
 * Calls FileWatcher.create(null) and drops only the NullPointerException it throws.
 */
package com.jniwrapper;

import com.teamdev.filewatch.FileWatcher;

final class FileWatcherProbe {
    static void probeFileWatcher() {
        try {
            FileWatcher.create(null);
        } catch (NullPointerException e) {
            // expected and ignored
        }
    }
}
