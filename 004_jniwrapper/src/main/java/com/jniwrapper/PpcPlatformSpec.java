/*
 * Supplies the jniwrap_ppc library name and its .so file name, returns 0 for every parameter size,
 * and delegates conversion to ParameterTypes.encodeParameters.
 */
package com.jniwrapper;

public class PpcPlatformSpec implements PlatformDescriptor {
    public final String getLibraryName() {
        return "jniwrap_ppc";
    }

    public final String getLibraryFileName() {
        return "libjniwrap_ppc.so";
    }

    public final int getParameterSize(Parameter parameter) {
        return 0;
    }

    public final Parameter[] convertParameters(Parameter[] parameters) {
        return ParameterTypes.encodeParameters(parameters);
    }
}
