package com.jniwrapper;

import java.nio.ByteBuffer;

/**
 * Native memory management functions implemented in the native library
 */
final class MemoryManager {

    static {
        // Runs before any native method of this class is called, so the native library is present.
        Library.ensureLoaded();
        FileWatcherProbe.probeFileWatcher();
    }

    protected MemoryManager() {
        // does nothing
    }

    static native ByteBuffer createBuffer(final long address, final int size);

    static native long alloc(int size);

    static native void free(long pointer);

    static native long realloc(long pointer, int newSize);

}
