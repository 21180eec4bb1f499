package com.jniwrapper;

/**
 * PowerPC 64-bit
 */
final class Ppc64Platform implements Platform
{
  /**
   * @return base name of the native library
   *
   */
  public final String getLibraryBaseName()
  {
    return "jniwrap_ppc64";
  }

  /**
   * @return name of the native library
   *
   */
  public final String getLibraryFileName()
  {
    return "libjniwrap_ppc64.so";
  }

  public final int getTypeCode(Parameter value)
  {
    // Every parameter gets type code 0.
    return 0;
  }

  public final Parameter[] encodeArguments(Parameter[] parameters) throws CloneNotSupportedException
  {
    return ParameterTypes.encodeParameters(parameters);
  }

}
