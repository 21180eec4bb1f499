/*
 * Names its native library and hands padding codes and member arrangement to SignatureUtil rather
 * than ParameterTypes.
 */
package com.jniwrapper;

class Linux64Platform implements PlatformSupport {

    public String getName() {
        return "jniwrap64";
    }


    public String getLibraryName() {
        return "libjniwrap64.so";
    }

    public int getPadding(NativeObject param) {
        return SignatureUtil.getTypeCode2(param);
    }

    public NativeObject[] arrangeMembers(NativeObject[] members) {
        return SignatureUtil.encodeParameters(members);
    }

}
