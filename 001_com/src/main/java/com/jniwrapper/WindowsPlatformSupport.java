/*
 * Supplies the Windows library names, returns type code 0 for every parameter, and encodes
 * arguments with ParameterTypes.encodeParameters instead of SignatureEncoder.
 */
package com.jniwrapper;

final class WindowsPlatformSupport implements Platform
{
    public final String getLibraryBaseName() {
        return "jniwrap64";
    }

    public final String getLibraryFileName() {
        return "jniwrap64.dll";
    }

    public final int getTypeCode(final Parameter param) {
        return 0;
    }

    public final Parameter[] encodeArguments(final Parameter[] params) throws CloneNotSupportedException
    {
        return ParameterTypes.encodeParameters(params);
    }

}
