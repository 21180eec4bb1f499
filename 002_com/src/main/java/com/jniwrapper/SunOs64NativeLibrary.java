/*
 * Inherits Linux64Platform behavior, overriding only the native library's base name and file name.
 */
package com.jniwrapper;

final class SunOs64NativeLibrary extends Linux64Platform
{

    public final String getName()
    {
        return "jniwrap_sunos64";
    }

    public final String getLibraryName()
    {
        return "libjniwrap_sunos64.so";
    }
}
