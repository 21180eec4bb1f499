/*
 * Picks the jniwrap library name and file name from the detected operating system. It reports zero
 * alignment for every parameter and passes parameter arrays through unchanged, with null turned
 * into a shared empty array.
 */
package com.jniwrapper;

final class PlatformLibraryResolver implements PlatformBinding {

  private static final Parameter[] EMPTY_PARAMETERS = new Parameter[0];

  public final String getLibraryName() {
    if (PlatformContext.isWindows() || PlatformContext.isLinux() || PlatformContext.isMac()) {
      return "jniwrap";
    } else if (PlatformContext.isSunOs()) {
      return "jniwrap_sunos";
    }
    // Any system other than the four checked ends here, so callers get an exception rather than a
    // null name.
    throw new UnsupportedOperationException("Unsupported operation system.");
  }

  public final String getLibraryFileName() {
    if (PlatformContext.isWindows()) {
      return "jniwrap.dll";
    } else if (PlatformContext.isLinux()) {
      return "libjniwrap.so";
    } else if (PlatformContext.isMac()) {
      return "libjniwrap.jnilib";
    } else if (PlatformContext.isSunOs()) {
      return "libjniwrap_sunos.so";
    }
    throw new UnsupportedOperationException("Unsupported operation system.");
  }

  public final int getAlignment(Parameter p) {
    return 0;
  }

  public final Parameter[] convertParameters(Parameter[] parameters) {
    return parameters == null ? EMPTY_PARAMETERS : parameters;
  }
}
