package com.jniwrapper;

/**
 * Default platform implementation, used on 64-bit Mac OS X. The calling convention is the same as
 * on 64-bit Linux; only the library names differ.
 *
 */
final class DefaultPlatform extends LinuxPlatformSupport
{
    DefaultPlatform()
    {
    }

  /**
   * @return base name of the native library
   * @see Platform#getLibraryBaseName()
   */
  public final String getLibraryBaseName()
  {
    return "jniwrap";
  }

  /**
   * @return name of the native library
   * @see Platform#getLibraryFileName()
   */
  public final String getLibraryFileName()
  {
    // Unlike the other platforms, the file name uses the .jnilib suffix.
    return "libjniwrap.jnilib";
  }

  /**
   * @return type code of the specified value
   * @see com.jniwrapper.Platform#getTypeCode(Parameter)
   */
  public final int getTypeCode(Parameter value) throws CloneNotSupportedException
  {
    // Type codes are computed by SignatureEncoder. Cloning there can fail.
    return SignatureEncoder.getTypeCode(value);
  }

  public final Parameter[] encodeArguments(Parameter[] values) throws CloneNotSupportedException
  {
    return SignatureEncoder.encodeParameters(values);
  }

}
