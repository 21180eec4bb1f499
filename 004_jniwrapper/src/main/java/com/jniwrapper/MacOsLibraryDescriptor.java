/*
 * Describes the macOS native library with fixed names, reports a size of 0 for every parameter,
 * and converts parameters with ParameterTypes.encodeParameters.
 */
package com.jniwrapper;

public class MacOsLibraryDescriptor implements PlatformDescriptor {
    public final String getLibraryName() {
        return "jniwrap";
    }

    public final String getLibraryFileName() {
        return "libjniwrap.jnilib";
    }

    public final int getParameterSize(Parameter parameter) {
        return 0;
    }

    public final Parameter[] convertParameters(Parameter[] parameters) {
        return ParameterTypes.encodeParameters(parameters);
    }
}
