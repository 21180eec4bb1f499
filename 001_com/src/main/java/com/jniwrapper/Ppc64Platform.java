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
  public final String getBaseName()
  {
    return "jniwrap_ppc64";
  }

  /**
   * @return name of the native library
   *
   */
  public final String getFileName()
  {
    return "libjniwrap_ppc64.so";
  }

  public final int getTypeCode(Parameter value)
  {
    // Every parameter gets type code 0.
    return 0;
  }

  public final Parameter[] encodeArguments(Parameter[] parameters)
  {
    // Encoding is delegated to ObjectArrayHelper rather than to ParameterTypes, which the 32-bit
    // variant uses.
    return ObjectArrayHelper.encodeParameters(parameters);
  }

}
