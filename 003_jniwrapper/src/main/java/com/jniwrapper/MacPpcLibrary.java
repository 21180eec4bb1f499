/*
 * Binds the Mac PowerPC platform: it names the jniwrap library and its .jnilib file, reports zero
 * alignment for every parameter, and converts parameters through TypeCodes.
 */
package com.jniwrapper;

final class MacPpcLibrary implements PlatformBinding {
    MacPpcLibrary() {
    }

    public final String getLibraryName() {
        return "jniwrap";
    }

    public final String getLibraryFileName() {
        return "libjniwrap.jnilib";
    }

    public final int getAlignment(Parameter param) {
        return 0;
    }

    public final Parameter[] convertParameters(Parameter[] params) {
        return TypeCodes.encodeParameters(params);
    }

}
