package com.jniwrapper;

import java.io.File;

/**
 *  The class responsible for loading library from disk<br>
 *
 *  This interface provides user with means to obtain the ability of loading of library.
 */

public interface LibraryLoader
{

    /**
     * This method is responsible for loading the library. The framework will call this method
     * whenever a library is supposed to be loaded. After call of this method the library is supposed
     * to be in loaded state, so that subsequent functions can be called on that library
     *
     * @param libNamePrefix library would be loaded
     */
    public void loadLibrary(String libNamePrefix);

    /**
     * The method is invoked to find the library location on disk.
     *
     * @param  name library name
     * @return The File object with default library location
     */
    public File findLibrary(String name);
}
