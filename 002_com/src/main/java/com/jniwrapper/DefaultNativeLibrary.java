package com.jniwrapper;

/**
 * The <code>DefaultNativeLibrary</code> class is intended for performing specific library operations
 * on Windows, Linux, Mac and Solaris platforms.
 */
final class DefaultNativeLibrary implements PlatformSupport
{
    /**
     * Returned for a null argument so callers never get null.
     */
    private final static NativeObject[] NO_PARAMETERS = new NativeObject[0];

    /**
     * Returns the default name of native library.
     *
     * @return Name of native library.
     */
    public final String getName()
    {
        // Windows, Linux and Mac share one base name and Solaris has its own. Any other system
        // throws rather than falling back.
        if(PlatformContext.isWindows() || PlatformContext.isLinux() || PlatformContext.isMac()) {
            return "jniwrap";
        } else if(PlatformContext.isSolaris()) {
            return "jniwrap_sunos";
        } else {
            throw new UnsupportedOperationException("Unsupported operation system.");
        }
    }

    /**
     * Returns the default name of native library without path part.
     *
     * @return Name of native library.
     */
    public final String getLibraryName()
    {
        // Each system has its own file name, so any new platform needs an entry here as well as in
        // getName.
        if(PlatformContext.isWindows()) {
            return "jniwrap.dll";
        } else if(PlatformContext.isLinux()) {
            return "libjniwrap.so";
        } else if(PlatformContext.isMac()) {
            return "libjniwrap.jnilib";
        } else if(PlatformContext.isSolaris()) {
            return "libjniwrap_sunos.so";
        } else {
            throw new UnsupportedOperationException("Unsupported operation system.");
        }
    }

    /**
     * Returns the value of paddings.
     *
     * @param param first parameter in the structure.
     * @return The value of paddings.
     */
    public final int getPadding(NativeObject param)
    {
        // No padding is added on these platforms.
        return 0;
    }

    /**
     * Checks size of parameters in the structure.
     *
     * @param originalParams <code>Parameter</code> list.
     * @return Array of parameters after correction.
     */
    public final NativeObject[] arrangeMembers(NativeObject[] originalParams)
    {
        // Non-null input is returned as the same array, so changes by the caller stay visible
        // here.
        if (originalParams == null) {
            return NO_PARAMETERS;
        }
        return originalParams;
    }
}
