package com.jniwrapper;

/**
 * Default platform implementation.
 *
 */
final class DefaultPlatform extends LinuxPlatformSupport
{
  /**
   * @return base name of the native library
   * @see Platform#getBaseName()
   */
  public final String getBaseName()
  {
    return "jniwrap";
  }

  /**
   * @return name of the native library
   * @see Platform#getFileName()
   */
  public final String getFileName()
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
    // Type codes are computed by PlatformUtils. Cloning there can fail.
    return PlatformUtils.getTypeCode(value);
  }

  public final Parameter[] encodeArguments(Parameter[] values) throws CloneNotSupportedException
  {
    return PlatformUtils.encodeArguments(values);
  }

}
