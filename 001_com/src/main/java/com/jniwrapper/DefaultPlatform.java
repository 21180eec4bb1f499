package com.jniwrapper;

final class DefaultPlatform implements Platform
{
    DefaultPlatform()
    {
    }

    public final String getLibraryPrefix()
    {
        return "jniwrap";
    }

    public final String getLibrarySuffix()
    {
        return "libjniwrap.jnilib";
    }

    /**
     * Every parameter gets type code 0 on this platform.
     */
    public final int getTypeCode(Parameter parameter)
    {
        return 0;
    }

    /**
     * Encoding is delegated to ParameterTypes unchanged.
     */
    public final Parameter[] encodeParameters(Parameter[] parameters) throws CloneNotSupportedException
    {
        return ParameterTypes.encodeParameters(parameters);
    }
}
