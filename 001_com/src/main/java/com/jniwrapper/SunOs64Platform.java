package com.jniwrapper;

/**
 * Platform implementation for 64-bit SunOs systems.
 * 
 */
final class SunOs64Platform extends LinuxPlatformSupport
{
  /**
   * @return base name of the native library
   */
  public final String getLibraryBaseName()
  {
    // Only the library names differ. All other behaviour comes from LinuxPlatformSupport.
    return "jniwrap_sunos64";
  }

  /**
   * @return name of the native library
   */
  public final String getLibraryFileName()
  {
    return "libjniwrap_sunos64.so";
  }
}
