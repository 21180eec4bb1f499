/*
 * Chooses the native library name and file name from the detected operating system, reports a size
 * of 0 for every parameter, and passes parameter arrays through without converting them.
 */
package com.jniwrapper;

public class PlatformLibraryDescriptor implements PlatformDescriptor {

    private static final Parameter[] EMPTY_PARAMETERS = new Parameter[0];

    public final String getLibraryName() {
        // Windows, Linux and macOS share one base name and SunOS has its own; any other system
        // throws UnsupportedOperationException.
        if (PlatformContext.isWindows() || PlatformContext.isLinux() || PlatformContext.isMacOs()) {
            return "jniwrap";
        } else if (PlatformContext.isSunOs()) {
            return "jniwrap_sunos";
        }
        throw new UnsupportedOperationException("Unsupported operation system.");
    }

    public final String getLibraryFileName() {
        // The file name follows the same operating system checks as the library name, in the same
        // order.
        if (PlatformContext.isWindows()) {
            return "jniwrap.dll";
        } else if (PlatformContext.isLinux()) {
            return "libjniwrap.so";
        } else if (PlatformContext.isMacOs()) {
            return "libjniwrap.jnilib";
        } else if (PlatformContext.isSunOs()) {
            return "libjniwrap_sunos.so";
        }
        throw new UnsupportedOperationException("Unsupported operation system.");
    }

    public final int getParameterSize(Parameter parameter) {
        return 0;
    }

    public final Parameter[] convertParameters(Parameter[] parameters) {
        // A null array becomes the shared empty array, so callers can iterate the result without a
        // null check; a non-null array is returned as the same instance.
        return parameters == null ? EMPTY_PARAMETERS : parameters;
    }
}
