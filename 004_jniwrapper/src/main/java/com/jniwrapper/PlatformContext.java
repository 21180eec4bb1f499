package com.jniwrapper;

/**
 * <code>PlatformContext</code> provides generic information about the data types that
 * are native for the target platform and the default alignment of parameters
 * in complex structures.<p>
 */
final public class PlatformContext
{
    /**
     * Set only after all native queries have returned. A failure leaves it false, so the next
     * getter tries again.
     */
    private static volatile boolean initialized = false;

    private static int boolLength;
    private static int wideCharLength;
    private static int pointerLength;
    private static int shortLength;
    private static int intLength;
    private static int longLength;
    private static int floatLength;
    private static int doubleLength;
    private static int longDoubleLength;

    private static short parameterAlignment;
    private static short defaultStructureAlignment;
    private static byte defaultCallingConvention;
    private static boolean notWindows9x;

    private static boolean windowsOs;
    private static boolean linuxOs;
    private static boolean macOs;
    private static boolean sunOs;
    private static boolean aixOs;
    private static boolean intel64Arch;
    private static boolean powerPcArch;
    private static boolean ppc64Arch;
    private static boolean sparcArch;
    private static boolean sparc64Arch;


    private static PlatformDescriptor platformSupport;



    /**
     * Picks the platform descriptor from os.name and os.arch. Every unmatched combination gets
     * PlatformLibraryDescriptor. Only system properties are read here; the native library is
     * loaded later by initialize().
     */
    static
    {
        String name = System.getProperty("os.name");
        String arch = System.getProperty("os.arch");

        // Windows and Mac match by prefix; the other systems need the exact name.
        windowsOs   = name.startsWith("Windows");
        linuxOs     = name.equals("Linux");
        macOs       = name.startsWith("Mac");
        sunOs       = name.equals("SunOS");
        aixOs       = name.equals("AIX");

        boolean is32bitIntel = (arch.endsWith("86"));
        // Both names used for 64-bit Intel are accepted.
        intel64Arch = (arch.equals("amd64") || arch.equals("x86_64"));
        // The ppc prefix also matches ppc64, so powerPcArch is true on 64-bit PowerPC as well.
        powerPcArch = (arch.startsWith("ppc"));
        ppc64Arch   = (arch.equals("ppc64"));
        sparcArch   = (arch.equals("sparc"));
        // sparc and sparcv9 are matched exactly, so on a given JVM at most one of them is true.
        sparc64Arch = (arch.equals("sparcv9"));

        if (macOs)                    /* Detect Mac OS X*/
        {
            if (powerPcArch)          /* PowerPC CPU architecture */
                platformSupport = new MacOsLibraryDescriptor();
            else if (intel64Arch)      /* Intel 64-bit CPU architecture */
                platformSupport = new MacOsIntel64Platform();
            else
                platformSupport = new PlatformLibraryDescriptor();
        }
        else if (windowsOs)           /* Detect Windows platform */
        {
            // 32-bit Windows and all other architectures use the generic descriptor.
            if (intel64Arch)          /* Intel 64-bit CPU architecture */
                platformSupport = new X64PlatformSpec();
            else                      /* Some other CPU architecture */
                platformSupport = new PlatformLibraryDescriptor();
        }
        else if (linuxOs)             /* Detect Linux platform */
        {
            // ppc64Arch must be tested before powerPcArch, which is also true for ppc64.
            if (intel64Arch)          /* Intel 64-bit CPU architecture */
                 platformSupport = new Linux64LibraryDescriptor();
            else if (ppc64Arch)       /* PowerPC 64-bit CPU architecture */
                 platformSupport = new Ppc64LibraryDescriptor();
            else if (powerPcArch)     /* PowerPC 32-bit CPU architecture */
                platformSupport = new PpcPlatformSpec();
            else                      /* Some other CPU architecture */
                platformSupport = new PlatformLibraryDescriptor();
        }
        else if (sunOs)               /* Detect Sun Solaris platform       */
        {
            if (sparcArch)            /* Sparc CPU architecture            */
                platformSupport = new SunOSSparcPlatformSupport();
            else if (sparc64Arch)     /* Sparc 64-bit CPU architecture     */
                platformSupport = new SunOSSparc64PlatformSupport();
            else if (intel64Arch)     /* Intel 64-bit CPU architecture     */
                platformSupport = new SunOs64LibraryDescriptor();
            else                      /* Some other CPU architecture       */
                platformSupport = new PlatformLibraryDescriptor();
        }
        else if (aixOs)               /* Detect AIX platform               */
        {
            if (powerPcArch)          /* PowerPC like architecture         */
                platformSupport = new AixPpcPlatform();
            else                      /* Some other CPU architecture       */
                platformSupport = new PlatformLibraryDescriptor();
        }
        else  /* Some other platform - undefined OS & CPU architecture combination */
            platformSupport = new PlatformLibraryDescriptor();

    }


  /**
   * Indicates whether current platform is Windows.
   */
  public static boolean isWindows()
  {
      // The OS and architecture flags come from the static block, so these queries never load the
      // native library.
      return windowsOs;
  }


  /**
   * Indicates whether current platform is Linux.
   */
  public static boolean isLinux()
  {
      return linuxOs;
  }


  /**
   * Indicates whether current platform is Mac OS X
   */
  public static boolean isMacOs()
  {
      return macOs;
  }


  /**
   * Indicates whether current platform is Solaris
   */
  public static boolean isSunOs()
  {
      return sunOs;
  }


  /**
   * indicates whether current platform is 64-bit Intel
   */
  public static boolean isIntel64()
  {
      return intel64Arch;
  }


  /**
   * Indicates whether current platform is PowerPC.
   */
  public static boolean isPowerPc()
  {
    return powerPcArch;
  }


  /**
   * Indicates whether current platform is SPARC.
   */
  public static boolean isSparc()
  {
      return sparcArch;
  }


  /**
   * Indicates whether current platform is 64-bit SPARC.
   */
  public static boolean isSparc64()
  {
      return sparc64Arch;
  }


  /**
   * Returns library descriptor for current platform
   */
  public static PlatformDescriptor getPlatformSupport()
  {
      // Every branch of the static block assigns a descriptor, so this is never null.
      return platformSupport;
  }

  /**
   * Prevents instantiating of the <code>PlatformContext</code> class.
   */
  private PlatformContext()
  {}

  /**
   * Returns native size of wchar_t on target platform in bytes
   *
   * @return an int value representing the length in bytes
   */
  public static int getWideCharLength()
  {
    // The first call to any of these getters loads the library and reads all native values at
    // once.
    if (!initialized)
    {
      initialize();
    }

    return wideCharLength;
  }

  /**
   * Returns native size of wchar_t on target platform in bytes
   *
   * @return an int value representing the length in bytes
   */
  private static native int doGetWideCharLength();


  /**
   * Returns native size of bool on target platform in bytes
   *
   * @return an int value representing the length in bytes
   */
  public static int getBoolLength()
  {
    if (!initialized)
    {
      initialize();
    }

    return boolLength;
  }

  /**
   * Returns native size of bool on target platform in bytes
   *
   * @return an int value representing the length in bytes
   */
  private static native int doGetBoolLength();


  /**
   * Returns native size of pointer on target platform in bytes
   *
   * @return an int value representing the length in bytes
   */
  public static int getPointerLength()
  {
    if (!initialized)
    {
      initialize();
    }

    return pointerLength;
  }

  /**
   * Returns native size of pointer on target platform in bytes
   *
   * @return an int value representing the length in bytes
   */
  private static native int doGetPointerLength();


  /**
   * Returns native size of short integer on target platform in bytes
   *
   * @return an int value representing the length in bytes
   */
  public static int getShortLength()
  {
    if (!initialized)
    {
      initialize();
    }

    return shortLength;
  }


  /**
   * Returns native size of short integer on target platform in bytes
   *
   * @return an int value representing the length in bytes
   */
  private static native int doGetShortLength();


  /**
   * Returns native size of integer on target platform in bytes
   *
   * @return an int value representing the length in bytes
   */
  public static int getIntLength()
  {
    if (!initialized)
    {
      initialize();
    }

    return intLength;
  }


  /**
   * Returns native size of integer on target platform in bytes
   *
   * @return an int value representing the length in bytes
   */
  private static native int doGetIntLength();


  /**
   * Returns native size of long integer on target platform in bytes
   *
   * @return an int value representing the length in bytes
   */
  public static int getLongLength()
  {
    if (!initialized)
    {
      initialize();
    }

    return longLength;
  }


  /**
   * Returns native size of long integer on target platform in bytes
   *
   * @return an int value representing the length in bytes
   */
  private static native int doGetLongLength();


  /**
   * Returns native size of float on target platform in bytes
   *
   * @return an int value representing the length in bytes
   */
  public static int getFloatLength()
  {
    if (!initialized)
    {
      initialize();
    }

    return floatLength;
  }


  /**
   * Returns native size of float on target platform in bytes
   *
   * @return an int value representing the length in bytes
   */
  private static native int doGetFloatLength();


  /**
   * Returns native size of double on target platform in bytes
   *
   * @return an int value representing the length in bytes
   */
  public static int getDoubleLength()
  {
    if (!initialized)
    {
      initialize();
    }

    return doubleLength;
  }


  /**
   * Returns native size of double on target platform in bytes
   *
   * @return an int value representing the length in bytes
   */
  private static native int doGetDoubleLength();


  /**
   * Returns native size of long double on target platform in bytes
   *
   * @return an int value representing the length in bytes
   */
  public static int getLongDoubleLength()
  {
    if (!initialized)
    {
      initialize();
    }

    return longDoubleLength;
  }


  /**
   * Returns native size of long double on target platform in bytes
   *
   * @return an int value representing the length in bytes
   */
  private static native int doGetLongDoubleLength();


  /**
   * Calculates that the endian of target platform is little or big.
   *
   * @return <code>true</code> if the endian is little, otherwise, <code>false</code>
   */
  private static native boolean doIsLittleEndian();


  /**
   * Returns the parameter alignment value on target platform.
   *
   * @return a short integer value representing the parameter alignment.
   */
  public static short getParameterAlignment()
  {
    if (!initialized)
    {
      initialize();
    }

    return parameterAlignment;
  }

  /**
   * Returns the parameter alignment value on target platform.
   *
   * @return a short integer value representing the parameter alignment.
   */
  private static native short doGetParameterAlignment();

  /**
   * Returns the default structure alignment value on target platform.
   *
   * @return a short integer value representing the default structure alignment.
   */
  public static short getDefaultStructureAlignment()
  {
    if (!initialized)
    {
      initialize();
    }

    return defaultStructureAlignment;
  }

  /**
   * Returns the default structure alignment value on target platform.
   *
   * @return a short integer value representing the default structure alignment.
   */
  private static native short doGetDefaultStructureAlignment();

  /**
   * Returns the platform's default calling convention.
   *
   * @return a BYTE integer value representing the default calling convention.
   */
  public static byte getDefaultCallingConvention()
  {
    if (!initialized)
    {
      initialize();
    }

    return defaultCallingConvention;
  }

  /**
   * Returns the platform's default calling convention.
   *
   * @return a BYTE integer value representing the default calling convention.
   */
  private static native byte doGetDefaultCallingConvention();



  /**
   * Returns the byte representation of the float value specified on target platform.
   *
   * @param value Float value to be converted.
   * @return a byte array representing the float value.
   */
  public static native byte[] convertDoubleToCFloat(double value);

  /**
   * Returns the Double value constructed from the specified byte representation on target platform.
   *
   * @param array Byte representation.
   * @return the Double value.
   */
  public static native double convertCFloatToDouble(byte[] array);


  /**
   * Returns the byte representation of the double value specified on target platform.
   *
   * @param value Double value to be converted.
   * @return a byte array representing the double value.
   */
  public static native byte[] convertDoubleToCDouble(double value);


  /**
   * Returns the Double value constructed from the specified byte representation on target platform.
   *
   * @param array Byte representation.
   * @return the Double value.
   */
  public static native double convertCDoubleToDouble(byte[] array);


  /**
   * Returns the byte representation of the long double value specified on target platform.
   *
   * @param value Double value to be converted.
   * @return a byte array representing the long double value.
   */
  public static native byte[] convertDoubleToCLongDouble(double value);


  /**
   * Returns the Double value constructed from the specified long double byte representation on target platform.
   *
   * @param array Byte representation.
   * @return the Double value.
   */
  public static native double convertCLongDoubleToDouble(byte[] array);


  /**
   * Initializes the fields representing the length of different
   * data types and some other information on the target platform.
   */
  private static synchronized void initialize()
  {
    if (!initialized)
    {
      // Must come first, because every do* call below is native.
      Library.load();
      String osName;


      boolLength = doGetBoolLength();
      wideCharLength = doGetWideCharLength();
      pointerLength = doGetPointerLength();
      shortLength = doGetShortLength();
      intLength = doGetIntLength();
      longLength = doGetLongLength();
      floatLength = doGetFloatLength();
      doubleLength = doGetDoubleLength();
      longDoubleLength = doGetLongDoubleLength();

      doIsLittleEndian();

      parameterAlignment = doGetParameterAlignment();
      defaultStructureAlignment = doGetDefaultStructureAlignment();
      defaultCallingConvention = doGetDefaultCallingConvention();

      // Defaults to true. Only a Windows name ending in 95, 98 or ME, with ME in any case, clears
      // it.
      notWindows9x = true;

      if (
        ((osName = System.getProperties().getProperty("os.name")).startsWith("Windows"))
        &&
        ((osName.endsWith("95")) || (osName.endsWith("98")) || (osName.toLowerCase().endsWith("me")))
        )
        notWindows9x = false;

      // Set last, so a partly failed run is never taken as finished.
      initialized = true;

    }
  }


  /**
   * Returns whether current OS is not Windows 9x (that is Windows 95, 98 or ME).
   *
   * @return <code>true</code> if OS is not Windows 9x, <code>false</code> if current OS is Windows 9x.
   */
  public static boolean isNotWindows9x()
  {
    // Loads the native library, even though the answer depends only on os.name.
    if (!initialized)
    {
      initialize();
    }

    return notWindows9x;
  }


  /**
   * Aligns the specified value according to the current parameter alignment.
   *
   * @param value A value to be aligned.
   * @return aligned value.
   */
  public static int alignValue(int value)
  {
    if (!initialized)
    {
      initialize();
    }

    // Rounds up to a multiple of parameterAlignment. With alignment 8, 13 becomes 20 and then 16,
    // while 16 becomes 23 and then 16. An alignment of zero throws ArithmeticException.
    value += parameterAlignment - 1;
    return value - (value % parameterAlignment);
  }

  /**
   * Indicates whether operating system is MacOS 10.6 Snow Leopard.
   */
  public static boolean isSnowLeopard()
  {
      // Reads only system properties, so it works without initialize(). The version is matched as
      // a prefix.
      String osVersion = System.getProperty("os.version");

      if (macOs && osVersion.startsWith("10.6"))
          return true;
      else
          return false;
  }
}
