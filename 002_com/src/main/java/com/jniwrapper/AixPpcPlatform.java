/*
 * Names its native library, adds no padding, and arranges members with ParameterTypes'
 * count-and-type-code encoding.
 */
package com.jniwrapper;

final class AixPpcPlatform implements PlatformSupport{

    public final String getName() {
        return "jniwrap_aixppc";
    }

    public final String getLibraryName() {
        return "libjniwrap_aixppc.a";
    }

    public final int getPadding(NativeObject param) {
        return 0;
    }

    public final NativeObject[] arrangeMembers(NativeObject[] encodeParameters) {
        return ParameterTypes.encodeParameters(encodeParameters);
    }
}
