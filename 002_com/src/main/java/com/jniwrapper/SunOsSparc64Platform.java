package com.jniwrapper;

/**
 * Platform support for Solaris 64-bit (SPARC64)
 * Contains routines and constants related to a particular platform
 */
public final class SunOsSparc64Platform implements PlatformSupport {
    public final String getName() {
        return "jniwrap_sunos_sparc64";
    }

    public final String getLibraryName() {
        return "libjniwrap_sunos_sparc64.so";
    }

    /**
     * The getReturnFlags mask becomes the flags FunctionCaller passes for the return value. arrangeMembers
     * supplies the encoded array FunctionCaller lays out in place of the raw parameters.
     */
    public final int getPadding(final NativeObject o) {
        return Sparc64ParameterEncoder.getReturnFlags(o);
    }

    public final NativeObject[] arrangeMembers(final NativeObject[] declaredMembers) {
        return Sparc64ParameterEncoder.encodeParameters(declaredMembers);
    }
}
