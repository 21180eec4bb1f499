/*
 * Describes the 64-bit PowerPC native library with fixed names, reports a size of 0 for every
 * parameter, and encodes parameters with ParameterTypeEncoder.
 */
package com.jniwrapper;

public class Ppc64LibraryDescriptor implements PlatformDescriptor {
    public final String getLibraryName() {
        return "jniwrap_ppc64";
    }

    public final String getLibraryFileName() {
        return "libjniwrap_ppc64.so";
    }

    public final int getParameterSize(Parameter parameter) {
        return 0;
    }

    public final Parameter[] convertParameters(Parameter[] parameters) {
        return ParameterTypeEncoder.encodeParameters(parameters);
    }
}
