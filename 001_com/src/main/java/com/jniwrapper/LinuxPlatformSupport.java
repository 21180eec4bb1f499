/*
 * Supplies the Linux shared-library names and hands type-code lookup and argument encoding to the
 * static methods of SignatureEncoder.
 */
package com.jniwrapper;

class LinuxPlatformSupport implements Platform
{
    public String getLibraryBaseName() {
        return "jniwrap64";
    }

    public String getLibraryFileName() {
        return "libjniwrap64.so";
    }

    public int getTypeCode(Parameter param) throws CloneNotSupportedException {
        return SignatureEncoder.getTypeCode(param);
    }

    public Parameter[] encodeArguments(Parameter[] params) throws CloneNotSupportedException {
        return SignatureEncoder.encodeParameters(params);
    }

}
