package com.jniwrapper;

/**
 * Names the 64-bit Windows JNIWrapper library, reports zero padding for any member, and leaves
 * member arrangement to ParameterTypes.encodeParameters.
 */
final class Win64Platform implements PlatformSupport {
  public final String getName() {
    return "jniwrap64";
  }

  public final String getLibraryName() {
    return "jniwrap64.dll";
  }

  public final int getPadding(NativeObject member) {
    return 0;
  }

  public final NativeObject[] arrangeMembers(NativeObject[] members) {
    return ParameterTypes.encodeParameters(members);
  }
}
