package com.jniwrapper;

/**
 * The <code>MacNativeLibrary</code> class is intended for performing specific library operations
 * on Mac Os X platform.
 */
final class MacNativeLibrary extends Linux64Platform
{
    /**
     * Returns the default name of native library.
     *
     * @return Name of native library.
     */
    public final String getName()
    {
        // Same base name as the Mac case in DefaultNativeLibrary.
        return "jniwrap";
    }

    /**
     * Returns the default name of native library without path part.
     *
     * @return Name of native library.
     */
    public final String getLibraryName()
    {
        return "libjniwrap.jnilib";
    }

    /**
     * Returns the value of paddings.
     *
     * @param param first parameter in the structure.
     * @return The value of paddings.
     */
    public final int getPadding(NativeObject param)
    {
        // Unlike the other platforms, padding here depends on the parameter, as computed by
        // StructureWrapper.
        return StructureWrapper.getTypeCode3(param);
    }

    /**
     * Checks size of parameters in the structure.
     *
     * @param originalParams <code>Parameter</code> list.
     * @return Array of parameters after correction.
     */
    public final NativeObject[] arrangeMembers(NativeObject[] originalParams)
    {
        // Members are rearranged by StructureWrapper, not returned unchanged.
        return StructureWrapper.encodeParameters(originalParams);
    }
}
