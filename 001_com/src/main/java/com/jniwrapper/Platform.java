package com.jniwrapper;

/**
 * Platform-specific library naming, type codes, and the conversion of call parameters into the
 * form the native library accepts.
 */
interface Platform
{
    public String getLibraryBaseName();

    public String getLibraryFileName();

    /**
     * Returns type code of specified parameter.
     *
     * @param parameter parameter type.
     *
     * @return type code of specified parameter.
     */
    public int getTypeCode(Parameter parameter) throws CloneNotSupportedException;

    /**
     * Converts parameters into a form that can be processed by the native library.
     *
     * @param parameters array of parameters that should be encoded.
     * @return parameter array that can be processed by Native Library.
     * @throws CloneNotSupportedException error while cloning parameters
     */
    public Parameter[] encodeArguments(Parameter[] parameters) throws CloneNotSupportedException;

}
