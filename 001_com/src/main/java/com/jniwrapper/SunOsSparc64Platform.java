/*
 * Names the jniwrap_sunos_sparc64 native library and its shared-object file, and delegates
 * parameter type codes and argument encoding to CallSignature's static getTypeCode and
 * encodeParameters.
 */
package com.jniwrapper;

public final class SunOsSparc64Platform implements Platform {
    public final String getLibraryBaseName() {
        return "jniwrap_sunos_sparc64";
    }

    public final String getLibraryFileName() {
        return "libjniwrap_sunos_sparc64.so";
    }

    public final int getTypeCode(Parameter p) throws CloneNotSupportedException {
        return CallSignature.getTypeCode(p);
    }

    public final Parameter[] encodeArguments(Parameter[] arguments) throws CloneNotSupportedException {
        return CallSignature.encodeParameters(arguments);
    }
}
