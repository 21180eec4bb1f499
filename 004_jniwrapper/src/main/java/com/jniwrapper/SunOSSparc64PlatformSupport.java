/*
 * Supplies the native library names for SunOS on 64-bit SPARC and hands parameter sizing and
 * conversion to ParameterHelperSunOSSparc64.
 */
package com.jniwrapper;

/**
 * The <code>PlatformDescriptor</code> implementation for SunOS
 * operating system on 64-bit SPARC processors.
 */
public class SunOSSparc64PlatformSupport implements PlatformDescriptor
{
    public final String getLibraryName()
    {
        return "jniwrap_sunos_sparc64";
    }

    public final String getLibraryFileName()
    {
        return "libjniwrap_sunos_sparc64.so";
    }

    public final int getParameterSize(Parameter par)
    {
        // The reported size is the type code the helper assigns to the parameter.
        return ParameterHelperSunOSSparc64.getTypeCode(par);
    }

    public final Parameter[] convertParameters(Parameter[] parameters)
    {
        return ParameterHelperSunOSSparc64.encodeParameters(parameters);
    }
}
