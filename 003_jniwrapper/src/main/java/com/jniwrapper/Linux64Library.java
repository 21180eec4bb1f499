/*
 * Binds the 64-bit Linux platform: it supplies the native library name and the .so file name, and
 * hands both per-parameter alignment and parameter conversion to Linux64ParameterEncoder.
 */
package com.jniwrapper;

/**
 * Platform binding for the 64-bit shared library.
 */
class Linux64Library implements PlatformBinding {

    Linux64Library() {
    }

    public String getLibraryName() {
        return "jniwrap64";
    }

    public String getLibraryFileName() {
        return "libjniwrap64.so";
    }

    public int getAlignment(Parameter param) {
        return Linux64ParameterEncoder.getAlignment(param);
    }

    public Parameter[] convertParameters(Parameter[] params) {
        return Linux64ParameterEncoder.encodeParameters(params);
    }

}
