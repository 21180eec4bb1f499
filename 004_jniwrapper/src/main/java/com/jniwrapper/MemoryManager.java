/*
 * Static natives that allocate, resize and free native memory and wrap an address range as a
 * ByteBuffer; the static block loads JNIWrapper's native library and checks the license first.
 */
package com.jniwrapper;

import java.nio.ByteBuffer;

/**
 * Framework class representing native memory manager.
 */
public final class MemoryManager
{
    static
    {
        Library.load();
        PlatformLicense.getInstance().checkLicense();
    }

    public static native ByteBuffer createBuffer(long address, int size);
    public static native long alloc(int size);
    public static native void free(long pointer);
    public static native long realloc(long pointer, int newSize);
}
