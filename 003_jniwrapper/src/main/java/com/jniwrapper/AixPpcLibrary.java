/*
 * Binds the AIX PowerPC platform: it names its native library and that library's file, reports
 * zero alignment for every parameter, and hands parameter conversion to TypeCodes.
 */
package com.jniwrapper;

final class AixPpcLibrary implements PlatformBinding {
    AixPpcLibrary() {
    }

    public final String getLibraryName() {
        return "jniwrap_aixppc";
    }

    public final String getLibraryFileName() {
        return "libjniwrap_aixppc.a";
    }

    public final int getAlignment(Parameter param) {
        return 0;
    }

    public final Parameter[] convertParameters(Parameter[] params) {
        return TypeCodes.encodeParameters(params);
    }
}
