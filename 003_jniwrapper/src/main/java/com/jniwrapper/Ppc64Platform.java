/*
 * PlatformBinding giving the jniwrap_ppc64 library and file names, alignment 0 for every
 * parameter, and arguments converted by ParameterEncoder.encodeParameters.
 */
package com.jniwrapper;

final class Ppc64Platform implements PlatformBinding
{

    public final String getLibraryName()
    {
        return "jniwrap_ppc64";
    }

    public final String getLibraryFileName()
    {
        return "libjniwrap_ppc64.so";
    }

    public final int getAlignment(Parameter target)
    {
        return 0;
    }

    public final Parameter[] convertParameters(Parameter[] args)
    {
        return ParameterEncoder.encodeParameters(args);
    }
}
