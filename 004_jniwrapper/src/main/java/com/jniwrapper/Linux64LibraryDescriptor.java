/*
 * Describes the 64-bit Linux native library with fixed names and hands parameter sizing and
 * conversion to TypeSignature.
 */
package com.jniwrapper;

public class Linux64LibraryDescriptor implements PlatformDescriptor {

    public String getLibraryName() {
        return "jniwrap64";
    }

    public String getLibraryFileName() {
        return "libjniwrap64.so";
    }

    public int getParameterSize(Parameter parameter) {
        // The type code is reported as the size.
        return TypeSignature.getTypeCode(parameter);
    }

    public Parameter[] convertParameters(Parameter[] parameters) {
        return TypeSignature.encodeParameters(parameters);
    }
}
