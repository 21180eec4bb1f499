package com.jniwrapper;

/**
 * Each description has corresponding implementation to provide low-level information
 * about code running on its platform.
 */
public interface PlatformDescriptor {
    /**
     * Returns the library name without platform-dependent prefix and suffix, like <code>jniwrap</code>.
     * @return name of library
     */
    public String getLibraryName();

    /**
     * Returns the platform-dependent file name of the library, for Mac OS it is <code>libjniwrap.jnilib</code>.
     * @return platform-dependent file name of library
     */
    public String getLibraryFileName();


    /**
     * Returns the platform-specific integer describing the parameter.
     * @param parameter the parameter to describe
     * @return the platform-specific value for the parameter
     */
    public int getParameterSize(Parameter parameter);

    /**
     * Makes necessary conversion of parameters before sending for native methods.
     * @param parameters initial array of parameters supplied by user
     * @return re-mapped array of parameters
     */
    public Parameter[] convertParameters(Parameter[] parameters);
}
