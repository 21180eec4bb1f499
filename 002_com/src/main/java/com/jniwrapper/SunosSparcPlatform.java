package com.jniwrapper;

/**
 * Platform customizations implementation for SunOS Sparc platform.
 */
public final class SunosSparcPlatform implements PlatformSupport {
    /**
     * Returns the library name.
     */
    public final String getName() {
        // Base name; getLibraryName wraps it as lib<name>.so.
        return "jniwrap_sunos_sparc";
    }

    /**
     * Returns the platform-specific library name
     */
    public final String getLibraryName() {
        return "libjniwrap_sunos_sparc.so"; // Shared lib
    }

    /**
     * No padding needed on native side.
     */
    public final int getPadding(NativeObject param) {
        return 0;
    }

    /**
     * Encodes the members using the default parameter encoding.
     */
    public final NativeObject[] arrangeMembers(NativeObject[] members) {
        // Static binding calls the ParameterTypes version, not the one in StructureWrapper.
        return ParameterTypes.encodeParameters(members);
    }
}
