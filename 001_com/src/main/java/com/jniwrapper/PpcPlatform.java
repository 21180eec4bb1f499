package com.jniwrapper;

/**
 * PowerPC 32-bit
 *
 */
final class PpcPlatform implements Platform
{
  /**
   * @return base name of the native library
   * @see Platform#getLibraryBaseName()
   */
  public final String getLibraryBaseName()
  {
    return "jniwrap_ppc";
  }

  /**
   * @return name of the native library
   * @see Platform#getLibraryFileName()
   */
  public final String getLibraryFileName()
  {
    return "libjniwrap_ppc.so";
  }

  /**
   * @return type code of the specified value
   * @see com.jniwrapper.Platform#getTypeCode(Parameter)
   */
  public final int getTypeCode(Parameter value)
  {
    // Every parameter gets type code 0.
    return 0;
  }

  public final Parameter[] encodeArguments(Parameter[] parameters) throws CloneNotSupportedException
  {
    // Argument encoding is delegated, and it can fail while cloning parameters.
    return ParameterTypes.encodeParameters(parameters);

  }
}
