/*
 * Declares the native allocation, reallocation, release and ByteBuffer-view routines; the static
 * block loads the core library and runs bootstrap before any of them is reached.
 */
package com.jniwrapper;

import java.nio.ByteBuffer;

/**
 * This class provides access to JNIWrapper memory management
 * utilities.
 */
final class MemoryManager
{

    static
    {
        Library.ensureInitialized();
        Bootstrap.ensureReady();
    }
    
    protected MemoryManager()
    {
        super();
    }

    static native ByteBuffer createBuffer(long handle, int amount);

    static native long alloc(int amount);

    static native void free(long handle);

    static native long realloc(long handle, int amount);
}
