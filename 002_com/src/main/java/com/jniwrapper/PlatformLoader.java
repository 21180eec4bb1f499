package com.jniwrapper;

import java.io.File;

/**
 * Finds native libraries on the library search path (<code>java.library.path</code>) and loads
 * the JNIWrapper native library.
 */
public final class PlatformLoader
{
    private static PlatformLoader instance;

    private final LibraryPathResolver resolver;

    private PlatformLoader(final String searchPath)
    {
        resolver = new LibraryPathResolver(searchPath);
    }

    public static synchronized PlatformLoader getInstance()
    {
        if (instance == null) {
            instance = new PlatformLoader(System.getProperty("java.library.path"));
        }
        return instance;
    }

    /**
     * Returns the file of the library with the given file name or path, looked up on the search
     * path; null, or a file that does not exist, when it is not there.
     */
    public File findLibraryFile(final String libraryFile)
    {
        return resolver.resolve(libraryFile);
    }

    /**
     * Loads the native library with the given base name (for example "jniwrap64") from the search
     * path, or through the JVM's own search when it is not found there.
     */
    public void load(final String libraryName)
    {
        File file = findLibraryFile(System.mapLibraryName(libraryName));
        if (file != null) {
            System.load(file.getAbsolutePath());
        } else {
            System.loadLibrary(libraryName);
        }
    }
}
