/*
 * Names the jniwrap_aixppc native library and its file, reports type code 0 for every parameter,
 * and hands argument encoding to ParameterTypes.encodeParameters.
 */
package com.jniwrapper;

final class AixPpcPlatform implements Platform {
    public final String getLibraryBaseName() {
        return "jniwrap_aixppc";
    }

    public final String getLibraryFileName() {
        return "libjniwrap_aixppc.a";
    }

    public final int getTypeCode(Parameter p) {
        return 0;
    }

    public final Parameter[] encodeArguments(Parameter[] arguments) throws CloneNotSupportedException {
        return ParameterTypes.encodeParameters(arguments);
    }
}
