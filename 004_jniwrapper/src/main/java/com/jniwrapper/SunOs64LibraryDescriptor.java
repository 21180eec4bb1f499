/*
 * Reuses the 64-bit Linux parameter handling and overrides only the library name and file name,
 * for 64-bit SunOS.
 */
package com.jniwrapper;

public class SunOs64LibraryDescriptor extends Linux64LibraryDescriptor {
    public final String getLibraryName() {
        return "jniwrap_sunos64";
    }

    public final String getLibraryFileName() {
        return "libjniwrap_sunos64.so";
    }
}
