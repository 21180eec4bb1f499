package com.teamdev.filewatch;

/**
 * Initialisation hook that {@link FileWatcher} runs before a watcher is created or started. The core
 * itself needs no set-up: each watcher loads its native layer when it is constructed. The hook is
 * reached from native-layer static initialisers too, so it must stay cheap and touch no native code.
 */
final class Initializer {

    private Initializer() {
    }

    static void ensureInitialized() {
    }
}
