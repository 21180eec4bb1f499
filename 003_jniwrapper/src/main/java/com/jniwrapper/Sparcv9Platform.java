/*
 * Binds the library to 64-bit SPARC Solaris: it names the native library and its shared-object
 * file, gives alignment 0 to every parameter, and converts parameters through
 * TypeCodes.encodeParameters.
 */
package com.jniwrapper;

/**
 * Platform implementation for Solaris on 64-bit SPARC processors.
 */
final class Sparcv9Platform implements PlatformBinding {

    public final String getLibraryName() {
        return "jniwrap_sunos_sparc64";
    }

    public final String getLibraryFileName() {
        return "libjniwrap_sunos_sparc64.so";
    }

    public final int getAlignment(Parameter p) {
        return 0;
    }

    public final Parameter[] convertParameters(Parameter[] nativeParams) {
        return TypeCodes.encodeParameters(nativeParams);
    }
}
