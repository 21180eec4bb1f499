package com.jniwrapper;

import java.util.StringTokenizer;

/**
 * This class provides the information about the native environment in which JNIWrapper operates.
 */
public final class PlatformContext {
    /**
     * The OS and architecture flags are set in the static initializer. The native sizes and
     * alignments are filled in lazily by initialize().
     */
    private static boolean windows;
    private static boolean linux;
    private static boolean mac;
    private static boolean sunOs;
    private static boolean x64;
    private static boolean ppc;
    private static boolean ppc64;
    private static boolean aix;
    private static boolean sparc;
    private static boolean sparcV9;
    private static boolean initialized;
    private static byte defaultCallingConvention;
    private static int boolLength;
    private static int wideCharLength;
    private static int pointerLength;
    private static int shortLength;
    private static int intLength;
    private static int longLength;
    private static int floatLength;
    private static int doubleLength;
    private static short parameterAlignment;
    private static short structureAlignment;
    private static boolean unicodeSupported;

    /**
     * Specifies the current native platform
     */
    private static PlatformBinding platform;

    static {
        String osName = System.getProperty("os.name");
        String osArch = System.getProperty("os.arch");

        // Windows and Mac are matched by prefix; Linux, SunOS and AIX need an exact name.
        windows = osName.startsWith("Windows");
        linux = osName.equals("Linux");
        mac = osName.startsWith("Mac");
        sunOs = osName.equals("SunOS");
        aix = osName.equals("AIX");

        osArch.endsWith("86");
        x64 = osArch.equals("amd64") || osArch.equals("x86_64");

        // startsWith makes ppc true on "ppc64" as well. That is why ppc64 is tested before ppc in
        // the Linux branch, and why MacPpcLibrary and AixPpcLibrary get both.
        ppc = osArch.startsWith("ppc");
        ppc64 = osArch.equals("ppc64");
        sparc = osArch.equals("sparc");
        sparcV9 = osArch.equals("sparcv9");

        // Any OS and architecture pair not listed falls back to PlatformLibraryResolver.
        if (mac) {
            if (ppc) {
                platform = new MacPpcLibrary();
            } else if (x64) {
                platform = new MacLibrary();
            } else {
                platform = new PlatformLibraryResolver();
            }
        } else if (windows) {
            if (x64) {
                platform = new Windows64PlatformBinding();
            } else {
                platform = new PlatformLibraryResolver();
            }
        } else if (linux) {
            if (x64) {
                platform = new Linux64Library();
            } else if (ppc64) {
                platform = new Ppc64Platform();
            } else if (ppc) {
                platform = new PpcPlatform();
            } else {
                platform = new PlatformLibraryResolver();
            }
        } else if (sunOs) {
            if (sparc) {
                platform = new SunosSparcPlatform();
            } else if (sparcV9) {
                platform = new Sparcv9Platform();
            } else if (x64) {
                platform = new SunOs64Library();
            } else {
                platform = new PlatformLibraryResolver();
            }
        } else if (aix) {
            if (ppc) {
                platform = new AixPpcLibrary();
            } else {
                platform = new PlatformLibraryResolver();
            }
        } else {
            // unknown platform;
            platform = new PlatformLibraryResolver();
        }
    }

    /**
     * This method checks whether the current platform is Windows or not
     *
     * @return true if current OS is windows, false otherwise
     */
    public static boolean isWindows() {
        return windows;
    }

    /**
     * This method checks whether the current platform is Linux or not
     *
     * @return true if current OS is linux, false otherwise
     */
    public static boolean isLinux() {
        return linux;
    }

    /**
     * This method checks whether the current platform is Mac OS or not
     *
     * @return true if current OS name starts with "Mac", false otherwise
     */
    public static boolean isMac() {
        return mac;
    }

    public static boolean isSunOs() {
        return sunOs;
    }

    /**
     * This method checks whether the current platform is a 64-bit x86 architecture or not
     *
     * @return true if current architecture is amd64 or x86_64, false otherwise
     */
    public static boolean isX64() {
        return x64;
    }

    /**
     * This method checks whether the current platform is PowerPC architecture or not
     *
     * @return true if current architecture is PowerPC, false otherwise
     */
    public static boolean isPpc() {
        return ppc;
    }

    public static boolean isSparc() {
        return sparc;

    }

    public static boolean isSparcV9() {
        return sparcV9;
    }

    static PlatformBinding getPlatform() {
        return platform;
    }

    /**
     * Prevents creation of class instance
     */
    private PlatformContext() {
        // does nothing
    }

    /**
     * Returns length of wide character on this platform.
     *
     * @return length of wide character in bytes.
     */
    public static int getWideCharLength() {
        // Every size getter starts native initialization on first use.
        if (!initialized) {
            initialize();
        }
        return wideCharLength;
    }

    private static native int doGetWideCharLength();

    /**
     * Returns length of boolean value in bytes.
     *
     * @return length of boolean value in bytes.
     */
    public static int getBoolLength() {
        if (!initialized) {
            initialize();
        }
        return boolLength;
    }

    private static native int doGetBoolLength();

    /**
     * Returns length of pointer in bytes on the current platform
     *
     * @return length of pointer in bytes on the current platform
     */
    public static int getPointerLength() {
        if (!initialized) {
            initialize();
        }
        return pointerLength;
    }

    private static native int doGetPointerLength();

    /**
     * Returns the length of the native short type in bytes.
     *
     * @return length of short value in bytes on the current platform
     */
    public static int getShortLength() {
        if (!initialized) {
            initialize();
        }
        return shortLength;
    }

    private static native int doGetShortLength();

    /**
     * Returns the length of the native int type in bytes.
     *
     * @return length of int value in bytes on the current platform
     */
    public static int getIntLength() {
        if (!initialized) {
            initialize();
        }
        return intLength;
    }

    private static native int doGetIntLength();

    /**
     * Returns the length of the native long type in bytes.
     *
     * @return length of long value in bytes on the current platform
     */
    public static int getLongLength() {
        if (!initialized) {
            initialize();
        }
        return longLength;
    }

    private static native int doGetLongLength();

    /**
     * Returns length of floating primitive in bytes on the current platform
     *
     * @return length of floating primitive in bytes on the current platform
     */
    public static int getFloatLength() {
        if (!initialized) {
            initialize();
        }
        return floatLength;
    }

    private static native int doGetFloatLength();

    /**
     * Returns length of double primitive in bytes on the current platform
     *
     * @return length of double primitive in bytes on the current platform
     */
    public static int getDoubleLength() {
        if (!initialized) {
            initialize();
        }
        return doubleLength;
    }

    private static native int doGetDoubleLength();

    /**
     * Returns length of long double primitive in bytes on the current platform
     *
     * @return length of long double primitive in bytes on the current platform
     */
    private static native int doGetLongDoubleLength();

    /**
     * nativePlatform's endian.  true if little, false if big
     *
     * @return true if endian is little; false if big
     */
    private static native boolean doIsLittleEndian();

    /**
     * Returns the parameter alignment of the current platform.
     *
     * @return parameter alignment in bytes
     */
    public static short getParameterAlignment() {
        if (!initialized) {
            initialize();
        }
        return parameterAlignment;
    }

    private static native short doGetParameterAlignment();

    /**
     * Returns the default structure alignment of the current platform.
     *
     * @return structure alignment constant
     */
    public static short getStructureAlignment() {
        if (!initialized) {
            initialize();
        }
        return structureAlignment;
    }

    private static native short doGetDefaultStructureAlignment();

    /**
     * @return the default calling convention.
     * @see Function#setCallingConvention(byte)
     */
    public static byte getDefaultCallingConvention() {
        if (!initialized) {
            initialize();
        }
        return defaultCallingConvention;
    }

    private static native byte doGetDefaultCallingConvention();

    /**
     * Converts the value of <code>double</code> to C-float bytes.
     *
     * @param value value to be converted to C-float
     * @return bytes representing the C-float
     */
    public static native byte[] convertDoubleToCFloat(double value);

    /**
     * Returns C-float bytes as double
     *
     * @param bytes the result of calling <code>convertDoubleToCFloat</code>
     * @return Java double which is equal to C-float
     */
    public static native double convertCFloatToDouble(byte[] bytes);

    /**
     * Converts specified double value to C-double bytes
     *
     * @param value the value to convert
     * @return bytes representing the C-double
     */
    public static native byte[] convertDoubleToCDouble(double value);

    /**
     * Returns C-double bytes as double
     *
     * @param bytes bytes to convert
     * @return Java double which is equal to the bytes
     */
    public static native double convertCDoubleToDouble(byte[] bytes);

    /**
     * Returns the length of null-terminated C-string
     *
     * @param memPtr the pointer to the beginning of C-string
     * @return C-string length
     */
    public static native int strlen(long memPtr);

    /**
     * Returns the length of null-terminated C wide string
     *
     * @param memPtr the start pointer of the wide string
     * @return the number of chars in the string
     */
    public static native int wcslen(long memPtr);

    /**
     * Initializes constants
     */
    private static void initialize() {
        if (!initialized) {
            // The do* queries are native, so the library must be loaded first.
            Library.ensureLoaded();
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

            // detecting system properties
            boolean isUnicodeSupported = true;
            final String osName = System.getProperties().getProperty("os.name");
            // Unicode is reported unsupported only for Windows names ending in "95", "98" or "me"
            // (in any case); every other system gets true.
            if (osName.startsWith("Windows") &&
                    (osName.endsWith("95") || osName.endsWith("98") || osName.toLowerCase().endsWith("me"))) {
                isUnicodeSupported = false;
            }

            unicodeSupported = isUnicodeSupported;
            // Set last, so if a native query throws, the next getter call tries the whole
            // initialization again.
            initialized = true;
        }
    }

    /**
     * Detects whether the OS supports Unicode or not. On Windows 95/98/ME systems boolean
     * variable receives false.
     *
     * @return <b>true</b> if platform supports Unicode.
     */
    public static boolean isUnicodeSupported() {
        if (!initialized) {
            initialize();
        }
        return unicodeSupported;
    }

    /**
     * Computes alignment of the <code>length</code> regarding the current platform's parameter
     * alignment rules.
     *
     * @param length the length which should be aligned
     * @return aligned length
     */
    public static int align(int length) {
        // Precondition: parameterAlignment is positive, otherwise the % below divides by zero.
        if (!initialized) {
            initialize();
        }

        // Rounds up to the next multiple of the alignment. With 4: 5 becomes 8, 8 stays 8, and 0
        // stays 0.
        length += (parameterAlignment - 1);
        length -= length % parameterAlignment;
        return length;
    }

    /**
     * Always false off Mac. On Mac, "10.5" gives true and "10.4.11" gives false.
     */
    public static boolean isMacOsX10_5OrLater() {
        if (mac) {
            final String osVersion = System.getProperty("os.version");
            StringTokenizer tokenizer = new StringTokenizer(osVersion, ".");
            final String major = tokenizer.nextToken();
            if (Integer.parseInt(major) > 10) {
                return true;
            }
            if (Integer.parseInt(major) >= 10) {
                final String osVersion2 = System.getProperty("os.version");
                StringTokenizer tokenizer2 = new StringTokenizer(osVersion2, ".");
                tokenizer2.nextToken();
                final String minor = tokenizer2.nextToken();
                if (Integer.parseInt(minor) > 4) {
                    return true;
                }
            }
        }
        return false;
    }

}
