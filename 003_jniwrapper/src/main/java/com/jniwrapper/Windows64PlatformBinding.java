/*
 * Binding used on 64-bit Windows. It reports alignment 0 for every parameter, converts parameters
 * through TypeCodes.encodeParameters, and names the jniwrap64 native library.
 */
package com.jniwrapper;

/**
 * Platform binding for 64-bit Windows
 */
final class Windows64PlatformBinding implements PlatformBinding {

    public final int getAlignment(Parameter parameter) {
        return 0;
    }

    public final Parameter[] convertParameters(Parameter[] parameters) {
        return TypeCodes.encodeParameters(parameters);
    }

    public final String getLibraryName() {
        return "jniwrap64";
    }

    public final String getLibraryFileName() {
        return "jniwrap64.dll";
    }
}
