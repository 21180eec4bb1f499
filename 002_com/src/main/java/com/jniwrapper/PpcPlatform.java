/*
 * Supplies the PowerPC library names, adds no structure padding, and leaves the stack arrangement
 * of members to ParameterTypes.encodeParameters.
 */
package com.jniwrapper;

/**
 * <p>Implementation for PowerPC.</p>
 *
 */
final class PpcPlatform implements PlatformSupport
{
    public final String getName()
    {
        return "jniwrap_ppc";
    }

    public final String getLibraryName()
    {
        return "libjniwrap_ppc.so";
    }

    public final int getPadding(final NativeObject aParameter)
    {
        return 0;
    }

    public final NativeObject[] arrangeMembers(final NativeObject[] params)
    {
        return ParameterTypes.encodeParameters(params);
    }
}
