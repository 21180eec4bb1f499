/*
 * PlatformBinding giving the jniwrap_ppc library and file names, alignment 0 for every parameter,
 * and arguments converted by TypeCodes.encodeParameters.
 */
package com.jniwrapper;

final class PpcPlatform implements PlatformBinding
{

    public final String getLibraryName()
    {
        return "jniwrap_ppc";
    }

    public final String getLibraryFileName()
    {
        return "libjniwrap_ppc.so";
    }

    public final int getAlignment(Parameter target)
    {
        return 0;
    }

    public final Parameter[] convertParameters(Parameter[] args)
    {
        return TypeCodes.encodeParameters(args);
    }
}
