/*
 * Supplies the Mac library names and hands parameter alignment and argument encoding to
 * FfiTypeMapper, replacing those methods inherited from Linux64Library.
 */
package com.jniwrapper;

/**
 * Represents implementation of the jniwrap library for Mac OS.
 *
 */
final class MacLibrary extends Linux64Library {

  public final String getLibraryName() {
    return "jniwrap";
  }

  public final String getLibraryFileName() {
    return "libjniwrap.jnilib";
  }

  public final int getAlignment(Parameter p) {
    return FfiTypeMapper.getClassificationCode(p);
  }

  public final Parameter[] convertParameters(Parameter[] parameters) {
    return FfiTypeMapper.encodeParameters(parameters);
  }

}
