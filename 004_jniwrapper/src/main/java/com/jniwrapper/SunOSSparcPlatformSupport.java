package com.jniwrapper;

/**
 * The <code>PlatformDescriptor</code> interface implementation for <code>SunOS</code>
 * operating system on 32-bit SPARC processors.
 */
public class SunOSSparcPlatformSupport implements PlatformDescriptor
{
    public final String getLibraryName()
    {
        return "jniwrap_sunos_sparc";
    }

    public final String getLibraryFileName()
    {
        return "libjniwrap_sunos_sparc.so";
    }

    public final int getParameterSize(Parameter par)
    {
        // Always 0 here. Conversion uses the generic ParameterTypes encoding instead of a platform
        // helper.
        return 0;
    }

    public final Parameter[] convertParameters(Parameter[] parameters)
    {
        return ParameterTypes.encodeParameters(parameters);
    }
}
