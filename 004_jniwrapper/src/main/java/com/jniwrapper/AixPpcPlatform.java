/*
 * Names the AIX PowerPC native library and its file, reports 0 as every parameter's size, and
 * turns call parameters into the count-and-type-prefixed list built by
 * ParameterTypes.encodeParameters.
 */
package com.jniwrapper;

public class AixPpcPlatform implements PlatformDescriptor {
    public final String getLibraryName() {
        return "jniwrap_aixppc";
    }

    public final String getLibraryFileName() {
        return "libjniwrap_aixppc.a";
    }

    public final int getParameterSize(Parameter parameter) {
        return 0;
    }

    public final Parameter[] convertParameters(Parameter[] parameters) {
        return ParameterTypes.encodeParameters(parameters);
    }
}
