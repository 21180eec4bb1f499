package com.jniwrapper;

/**
 * Makes sure the JNIWrapper native library is loaded before any native object is made.
 */
final class LibraryInitializer
{
    private LibraryInitializer()
    {
    }

    static void ensureInitialized()
    {
        Library.loadNativeLibrary();
    }
}
