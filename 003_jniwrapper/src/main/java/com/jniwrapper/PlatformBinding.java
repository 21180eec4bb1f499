/*
 * Per-platform hooks for parameter alignment, parameter conversion and native library naming.
 */
package com.jniwrapper;

interface PlatformBinding {
    int getAlignment(Parameter parameter);

    Parameter[] convertParameters(Parameter[] parameters);

    String getLibraryName();

    String getLibraryFileName();
}
