package com.jniwrapper;

/**
 * The <code>Ppc64NativeLibrary</code> class is intended for performing specific library operations
 * on Linux PowerPC 64-bit platform.
 */
final class Ppc64NativeLibrary implements PlatformSupport {

    /**
     * Returns the default name of native library.
     *
     * @return Name of native library.
     */
    public final String getName() {
        // Base name without the "lib" prefix and ".so" suffix that getLibraryName adds.
        return "jniwrap_ppc64";
    }

    /**
     * Returns the default name of native library without path part.
     *
     * @return Name of native library.
     */
    public final String getLibraryName() {
        return "libjniwrap_ppc64.so";
    }

    /**
     * Returns the value of paddings.
     *
     * @param param first parameter in the structure.
     * @return The value of paddings.
     */
    public final int getPadding(NativeObject param) {
        // No padding is added for any parameter on this platform, whatever its type.
        return 0;
    }

    /**
     * Checks size of parameters in the structure.
     *
     * @param originalParams <code>Parameter</code> list.
     * @return Array of parameters after correction.
     */
    public final NativeObject[] arrangeMembers(NativeObject[] originalParams) {
        // Unlike DefaultNativeLibrary, members are not returned as given; SignatureBuilder decides
        // their final arrangement.
        return SignatureBuilder.encodeParameters(originalParams);
    }

}
