package com.jniwrapper;

/**
 * Any platform without a dedicated implementation: the library takes the plain "jniwrap" name and
 * arguments are encoded by ParameterTypes.
 */
final class GenericPlatform implements Platform
{
    public final String getLibraryBaseName()
    {
        return "jniwrap";
    }

    public final String getLibraryFileName()
    {
        return System.mapLibraryName("jniwrap");
    }

    /**
     * Every parameter gets type code 0.
     */
    public final int getTypeCode(Parameter parameter)
    {
        return 0;
    }

    public final Parameter[] encodeArguments(Parameter[] parameters) throws CloneNotSupportedException
    {
        return ParameterTypes.encodeParameters(parameters);
    }
}
