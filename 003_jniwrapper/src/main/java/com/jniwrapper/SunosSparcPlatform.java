package com.jniwrapper;

/**
 * Platform implementation for Solaris platform on SPARC architecture
 */
public final class SunosSparcPlatform implements PlatformBinding {

    public final String getLibraryName() {
        return "jniwrap_sunos_sparc";
    }

    public final String getLibraryFileName() {
        return "libjniwrap_sunos_sparc.so";
    }

    /**
     * Every parameter gets alignment 0 here.
     */
    public final int getAlignment(Parameter p) {
        return 0;
    }

    /**
     * Conversion is left entirely to TypeCodes.encodeParameters.
     */
    public final Parameter[] convertParameters(Parameter[] nativeParams) {
        return TypeCodes.encodeParameters(nativeParams);
    }

}
