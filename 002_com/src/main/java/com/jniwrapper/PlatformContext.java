package com.jniwrapper;

import java.util.StringTokenizer;

/**
 * Detects the operating system and processor from system properties when the class loads, and
 * picks the PlatformSupport that names the native library for that pair. Type sizes, alignments,
 * the default calling convention and the Unicode flag come from the native library instead: each
 * getter calls initialize on first use, which loads the library, fills those fields and only then
 * sets the volatile initialized flag. The OS and architecture flags need no native call and are
 * ready once the class is loaded.
 */
public final class PlatformContext {
  private static int wideCharLength;
  /**
   * Volatile so a thread that reads true also sees every field written before it; each getter
   * checks it without locking.
   */
  private static volatile boolean initialized;
  private static int boolLength;
  private static int pointerLength;
  private static int shortLength;
  private static int intLength;
  private static int longLength;
  private static int floatLength;
  private static int doubleLength;
  private static short parameterAlignment;
  private static short structureAlignment;
  private static byte defaultCallingConvention;
  private static boolean unicodeSupported;
  private static boolean windows;
  private static boolean linux;
  private static boolean mac;
  private static boolean solaris;
  private static boolean aix;
  private static boolean x64;
  private static boolean ppc;
  private static boolean ppc64;
  private static boolean sparc;
  private static boolean sparcV9;
  private static PlatformSupport platform;

  public static boolean isWindows() {
    return windows;
  }

  public static boolean isLinux() {
    return linux;
  }

  public static boolean isMac() {
    return mac;
  }

  public static boolean isSolaris() {
    return solaris;
  }

  public static boolean isX64() {
    return x64;
  }

  public static boolean isPpc() {
    return ppc;
  }

  public static boolean isSparc() {
    return sparc;
  }

  public static boolean isSparcV9() {
    return sparcV9;
  }

  /**
   * Set in the static block, before any native call; Library's static initializer reads it for the
   * library names.
   */
  static PlatformSupport getPlatform() {
    return platform;
  }

  private PlatformContext() {
  }

  public static int getWideCharLength() {
    // Unlocked check for the common case; initialize repeats it under the class lock so the
    // natives are queried once.
    if (!initialized) {
      initialize();
    }

    return wideCharLength;
  }

  private static native int doGetWideCharLength();

  public static int getBoolLength() {
    if (!initialized) {
      initialize();
    }

    return boolLength;
  }

  private static native int doGetBoolLength();

  public static int getPointerLength() {
    if (!initialized) {
      initialize();
    }

    return pointerLength;
  }

  private static native int doGetPointerLength();

  public static int getShortLength() {
    if (!initialized) {
      initialize();
    }

    return shortLength;
  }

  private static native int doGetShortLength();

  public static int getIntLength() {
    if (!initialized) {
      initialize();
    }

    return intLength;
  }

  private static native int doGetIntLength();

  public static int getLongLength() {
    if (!initialized) {
      initialize();
    }

    return longLength;
  }

  private static native int doGetLongLength();

  public static int getFloatLength() {
    if (!initialized) {
      initialize();
    }

    return floatLength;
  }

  private static native int doGetFloatLength();

  public static int getDoubleLength() {
    if (!initialized) {
      initialize();
    }

    return doubleLength;
  }

  private static native int doGetDoubleLength();

  private static native int doGetLongDoubleLength();

  private static native boolean doIsLittleEndian();

  public static short getParameterAlignment() {
    if (!initialized) {
      initialize();
    }

    return parameterAlignment;
  }

  private static native short doGetParameterAlignment();

  public static short getDefaultStructureAlignment() {
    if (!initialized) {
      initialize();
    }

    return structureAlignment;
  }

  private static native short doGetDefaultStructureAlignment();

  public static byte getDefaultCallingConvention() {
    if (!initialized) {
      initialize();
    }

    return defaultCallingConvention;
  }

  private static native byte doGetDefaultCallingConvention();

  public static native byte[] convertDoubleToCFloat(double value);

  public static native double convertCFloatToDouble(byte[] bytes);

  public static native byte[] convertDoubleToCDouble(double value);

  public static native double convertCDoubleToDouble(byte[] bytes);

  public static native int strlen(long address);

  public static native int wcslen(long address);

  /**
   * Synchronized on the class, and the inner check handles two threads that both saw false
   * outside.
   */
  private static synchronized void initialize() {
    if (!initialized) {
      // The native library has to be loaded before any of the do* natives can be called.
      Library.loadNativeLibrary();
      boolLength = doGetBoolLength();
      wideCharLength = doGetWideCharLength();
      pointerLength = doGetPointerLength();
      shortLength = doGetShortLength();
      intLength = doGetIntLength();
      longLength = doGetLongLength();
      floatLength = doGetFloatLength();
      doubleLength = doGetDoubleLength();
      doGetLongDoubleLength();
      doIsLittleEndian();
      parameterAlignment = doGetParameterAlignment();
      structureAlignment = doGetDefaultStructureAlignment();
      defaultCallingConvention = doGetDefaultCallingConvention();
      // Unicode is assumed unless os.name starts with "Windows" and ends with 95, 98 or, in any
      // letter case, "me".
      boolean unicode = true;
      String osName = System.getProperties().getProperty("os.name");
      if (osName.startsWith("Windows") && (osName.endsWith("95") || osName.endsWith("98") || osName.toLowerCase().endsWith("me"))) {
        unicode = false;
      }

      unicodeSupported = unicode;
      // Set last, so no thread sees initialized as true while the size fields are still zero.
      initialized = true;
    }

  }

  /**
   * True unless this is Windows 95, 98 or ME; the same test that decides isUnicodeSupported(), made
   * without loading the native library.
   */
  public static boolean isNotWindows9x() {
    String osName = System.getProperty("os.name");
    return !(osName.startsWith("Windows") && (osName.endsWith("95") || osName.endsWith("98") || osName.toLowerCase().endsWith("me")));
  }

  public static boolean isUnicodeSupported() {
    if (!initialized) {
      initialize();
    }

    return unicodeSupported;
  }

  public static int align(int value) {
    if (!initialized) {
      initialize();
    }

    // Rounds value up to the next multiple of parameterAlignment. With alignment 4, 5 becomes 8 -
    // (8 % 4) = 8, and 8 stays 11 - (11 % 4) = 8. An alignment of zero would throw on the
    // remainder.
    return value + (parameterAlignment - 1) - (value + (parameterAlignment - 1)) % parameterAlignment;
  }

  /**
   * Only on Mac: true when os.version's first dotted number is at least 10 and its second is above
   * 4, so "10.5" gives true and "10.4" false.
   */
  public static boolean isMacOsLeopardOrLater() {
    if (mac) {
      String version = System.getProperty("os.version");
      StringTokenizer tokenizer;
      if (Integer.parseInt((tokenizer = new StringTokenizer(version, ".")).nextToken()) >= 10) {
        version = System.getProperty("os.version");
        (tokenizer = new StringTokenizer(version, ".")).nextToken();
        if (Integer.parseInt(tokenizer.nextToken()) > 4) {
          return true;
        }
      }
    }

    return false;
  }

  static {
    String osName = System.getProperty("os.name");
    String osArch = System.getProperty("os.arch");
    windows = osName.startsWith("Windows");
    linux = osName.equals("Linux");
    mac = osName.startsWith("Mac");
    solaris = osName.equals("SunOS");
    aix = osName.equals("AIX");
    osArch.endsWith("86");
    // Both names the JVM may report for 64-bit x86 count as x64.
    x64 = osArch.equals("amd64") || osArch.equals("x86_64");
    // A prefix test, so ppc is also true when the architecture is "ppc64".
    ppc = osArch.startsWith("ppc");
    ppc64 = osArch.equals("ppc64");
    sparc = osArch.equals("sparc");
    sparcV9 = osArch.equals("sparcv9");
    // On Mac, PowerPC is checked first, then 64-bit x86; anything else gets the default.
    if (mac) {
      if (ppc) {
        platform = new MacPlatform();
      } else if (x64) {
        platform = new MacNativeLibrary();
      } else {
        platform = new DefaultNativeLibrary();
      }
    } else if (windows) {
      // On Windows only 64-bit x86 gets Win64Platform.
      if (!x64) {
        platform = new DefaultNativeLibrary();
      } else {
        platform = new Win64Platform();
      }
    } else if (linux) {
      if (x64) {
        platform = new Linux64Platform();
      } else if (ppc64) {
        platform = new Ppc64NativeLibrary();
      } else if (ppc) {
        platform = new PpcPlatform();
      } else {
        platform = new DefaultNativeLibrary();
      }
    } else if (solaris) {
      // sparc and sparcV9 are exact matches, so at most one of them holds.
      if (sparc) {
        platform = new SunosSparcPlatform();
      } else if (sparcV9) {
        platform = new SunOsSparc64Platform();
      } else if (x64) {
        platform = new SunOs64NativeLibrary();
      } else {
        platform = new DefaultNativeLibrary();
      }
    } else if (aix) {
      if (ppc) {
        platform = new AixPpcPlatform();
      } else {
        platform = new DefaultNativeLibrary();
      }
    } else {
      // Any other OS falls back to DefaultNativeLibrary, as does an unlisted architecture on a
      // listed OS.
      platform = new DefaultNativeLibrary();
    }

  }
}
