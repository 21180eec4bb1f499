/*
 * Supplies the Mac OS Intel 64 library names and routes parameter sizing and conversion to
 * ParameterHelperMacOsIntel64, inheriting the rest from Linux64LibraryDescriptor.
 */
package com.jniwrapper;

/**
 * MAC OS X platform for Intel 64 bit architecture
 * 
 */
public class MacOsIntel64Platform extends Linux64LibraryDescriptor {
    public final String getLibraryName() {
        return "jniwrap";
    }

    public final String getLibraryFileName() {
        return "libjniwrap.jnilib";
    }
    public final int getParameterSize(Parameter parameter) {
        return ParameterHelperMacOsIntel64.getTypeCode(parameter);
    }

    public final Parameter[] convertParameters(Parameter[] parameters) {
        return ParameterHelperMacOsIntel64.encodeParameters(parameters);
    }
}
