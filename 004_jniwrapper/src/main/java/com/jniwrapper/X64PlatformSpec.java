/*
 * Supplies the jniwrap64 library name and its DLL file name, returns 0 for every parameter size,
 * and delegates conversion to ParameterTypes.encodeParameters.
 */
package com.jniwrapper;

public class X64PlatformSpec implements PlatformDescriptor {
    public final String getLibraryName() {
        return "jniwrap64";
    }

    public final String getLibraryFileName() {
        return "jniwrap64.dll";
    }

    public final int getParameterSize(Parameter parameter) {
        return 0;
    }

    public final Parameter[] convertParameters(Parameter[] parameters) {
        return ParameterTypes.encodeParameters(parameters);
    }
}
