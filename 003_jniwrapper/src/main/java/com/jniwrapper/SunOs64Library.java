package com.jniwrapper;

/**
 * Represents 64 bit implementation of the jniwrap library for Solaris OS.
 *
 */
final class SunOs64Library extends Linux64Library {

  /**
   * Only the names differ; all other behaviour comes from Linux64Library.
   */
  public final String getLibraryName() {
    return "jniwrap_sunos64";
  }

  public final String getLibraryFileName() {
    return "libjniwrap_sunos64.so";
  }
}
