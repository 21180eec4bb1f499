package com.jniwrapper;

import java.io.File;

/**
 * Finds native libraries on disk and loads them.
 */
public abstract class LibraryLoader {
    /**
     * Returns the loader used by Library.
     */
    public static LibraryLoader create() {
        return new DefaultLibraryLoader();
    }

    /**
     * Loads the library with the given name; afterwards its natives can be called.
     *
     * @param libraryName library name, mapped to the platform file name when it has no dot
     */
    public abstract void loadLibrary(String libraryName);

    /**
     * Finds the library file.
     *
     * @param name library name or path
     * @return the library file, or <code>null</code> if it is not found
     */
    public abstract File findLibrary(String name);
}
