package com.jniwrapper;

import java.util.Properties;

/**
 * Represents the information about the platform, on which JNI Wrapper is running.
 */
public final class PlatformContext
{
    /**
     * Indicates if the class has been initialized.
     */
    private static volatile boolean initialized = false;

    /**
     * The length of <code>bool</code> type on the platform
     */
    private static int boolLength;

    /**
     * The length of <code>wchar_t</code> type on the platform
     */
    private static int wideCharLength;

    /**
     * The length of pointer on the platform
     */
    private static int pointerLength;

    /**
     * The length of <code>short</code> type on the platform
     */
    private static int shortLength;

    /**
     * The length of <code>int</code> type on the platform
     */
    private static int intLength;

    /**
     * The length of <code>long</code> type on the platform
     */
    private static int longLength;

    /**
     * The length of <code>float</code> type on the platform
     */
    private static int floatLength;

    /**
     * The length of <code>double</code> type on the platform
     */
    private static int doubleLength;

    /**
     * These fields, like the type lengths above, are filled only by initialize(); until then they
     * hold 0.
     */
    private static short parameterAlignment;

    private static short structureAlignment;

    private static byte defaultCallingConvention;

    private static boolean notWindows9x;

    private static boolean isWindows;

    private static boolean isLinux;

    private static boolean isMac;

    private static boolean isSunOS;

    private static boolean isAIX;

    private static boolean is64Bit;

    private static boolean isPowerPC;

    private static boolean isPowerPC64;

    private static boolean isSparc;

    private static boolean isSparcV9;

    private static Platform implementation;

    /**
     * OS and architecture flags come from system properties at class load and need no native code,
     * unlike the sizes filled by initialize().
     */
    static
    {
        String osName = System.getProperty("os.name");
        String osArch = System.getProperty("os.arch");
        // Linux, SunOS and AIX need an exact name, while Windows and Mac match by prefix.
        isWindows = osName.startsWith("Windows");
        isLinux = osName.equals("Linux");
        isMac = osName.startsWith("Mac");
        isSunOS = osName.equals("SunOS");
        isAIX = osName.equals("AIX");
        osArch.endsWith("86");
        // is64Bit is true only for amd64 and x86_64; ppc64 and sparcv9 have their own flags.
        is64Bit = osArch.equals("amd64") || osArch.equals("x86_64");
        isPowerPC = osArch.startsWith("ppc");
        isPowerPC64 = osArch.equals("ppc64");
        isSparc = osArch.equals("sparc");
        isSparcV9 = osArch.equals("sparcv9");


        // Every combination not matched below falls back to GenericPlatform, so implementation is
        // never null after class load.
        if (isMac)
        {
            if (isPowerPC)
            {
                implementation = new GenericPlatform();
            }
            else if (is64Bit)
            {
                implementation = new DefaultPlatform();
            }
            else
            {
                implementation = new GenericPlatform();
            }
        }
        else if (isWindows)
        {
            if (is64Bit)
            {
                implementation = new WindowsPlatformSupport();
            }
            else
            {
                implementation = new GenericPlatform();
            }
        }
        else if (isLinux)
        {
            if (is64Bit)
            {
                implementation = new LinuxPlatformSupport();
            }
            else if (isPowerPC64)
            {
                implementation = new Ppc64Platform();
            }
            else if (isPowerPC)
            {
                 implementation = new PpcPlatform();
            }
            else
            {
                implementation = new GenericPlatform();
            }
        }
        else if (isSunOS)
        {
            // "sparc" and "sparcv9" are exact matches, so these two branches never both apply.
            if (isSparc)
            {
                implementation = new GenericPlatform();
            }
            else if (isSparcV9)
            {
                implementation = new SunOsSparc64Platform();
            }
            else if (is64Bit)
            {
                implementation = new SunOs64Platform();
            }
            else
            {
                implementation = new GenericPlatform();
            }
        }
        else if (isAIX)
        {
            if (isPowerPC)
            {
                implementation = new AixPpcPlatform();
            }
            else
            {
                implementation = new GenericPlatform();
            }
        }
        else
        {
            implementation = new GenericPlatform();
        }
    }

    public static boolean isWindows()
    {
        return isWindows;
    }

    public static boolean isLinux()
    {
        return isLinux;
    }

    public static boolean isMac()
    {
        return isMac;
    }

    public static boolean isSunOS()
    {
        return isSunOS;
    }

    public static boolean isPowerPC()
    {
        return isPowerPC;
    }

    public static boolean isSparc()
    {
        return isSparc;
    }

    public static boolean isSparcV9()
    {
        return isSparcV9;
    }

    /**
     * Needs no native initialization, which matters because Library's static fields call it before
     * the core library is loaded.
     */
    static Platform getImplementation()
    {
        return implementation;
    }

    private PlatformContext()
    {
    }

    /**
    * Get size of <code>wchar_t</code> type on this platform.
    *
    * @return size of <code>wchar_t</code> on this platform
    */
    public static int getWideCharLength()
    {
        // Every getter initializes lazily on first use, which loads the core library.
        if (!initialized)
        {
            initialize();
        }
        return wideCharLength;
    }

    private static native int doGetWideCharLength();

    /**
    * Get size of <code>bool</code> type on this platform.
    *
    * @return  size of <code>bool</code> on this platform
    */
    public static int getBoolLength()
    {
        if (!initialized)
        {
            initialize();
        }
        return boolLength;
    }

    private static native int doGetBoolLength();

    /**
    * Get length of pointer on this platform
    *
    * @return length of pointer on this platform
    */
    public static int getPointerLength()
    {
        if (!initialized)
        {
            initialize();
        }
        return pointerLength;
    }

    private static native int doGetPointerLength();

    /**
    * Get size of <code>short</code> type on this platform.
    *
    * @return  size of <code>short</code> on this platform
    */
    public static int getShortLength()
    {
        if (!initialized)
        {
            initialize();
        }
        return shortLength;
    }

    private static native int doGetShortLength();

    /**
    * Get size of <code>int</code> type on this platform.
    *
    * @return  size of <code>int</code> on this platform
    */
    public static int getIntLength()
    {
        if (!initialized)
        {
            initialize();
        }
        return intLength;
    }

    private static native int doGetIntLength();

    /**
    * Get size of <code>long</code> type on this platform.
    *
    * @return  size of <code>long</code> on this platform
    */
    public static int getLongLength()
    {
        if (!initialized)
        {
            initialize();
        }
        return longLength;
    }

    private static native int doGetLongLength();

    /**
    * Get size of <code>float</code> type on this platform.
    *
    * @return  size of <code>float</code> on this platform
    */
    public static int getFloatLength()
    {
        if (!initialized)
        {
            initialize();
        }
        return floatLength;
    }

    private static native int doGetFloatLength();

    /**
    * Get size of <code>double</code> type on this platform.
    *
    * @return  size of <code>double</code> on this platform
    */
    public static int getDoubleLength()
    {
        if (!initialized)
        {
            initialize();
        }
        return doubleLength;
    }

    private static native int doGetDoubleLength();

    private static native int doGetLongDoubleLength();

    private static native boolean doIsLittleEndian();

    /**
     * Returns the default parameter alignment in bytes.
     *
     * @return default parameter alignment in bytes
     */
    public static short getParameterAlignment()
    {
        if (!initialized)
        {
            initialize();
        }

        return parameterAlignment;
    }

    private static native short doGetParameterAlignment();

    /**
     * Returns the default structure alignment in bytes.
     *
     * @return default structure alignment in bytes
     */
    public static short getStructureAlignment()
    {
        if (!initialized)
        {
            initialize();
        }

        return structureAlignment;
    }

    private static native short doGetDefaultStructureAlignment();

    /**
     * Returns default calling convention for the platform.
     *
     * @return default calling convention for the platform
     */
    public static byte getDefaultCallingConvention()
    {
        if (!initialized)
        {
            initialize();
        }

        return defaultCallingConvention;
    }

    private static native byte doGetDefaultCallingConvention();

    public static native byte[] convertDoubleToCFloat(double value);

    public static native double convertCFloatToDouble(byte[] value);

    public static native byte[] convertDoubleToCDouble(double value);

    public static native double convertCDoubleToDouble(byte[] value);

    public static native int strlen(long pointer);

    public static native int wcslen(long pointer);

    /**
     * initialized is set last, so if loading the core library throws, a later call retries the
     * whole sequence.
     */
    private static synchronized void initialize()
    {
        if (!initialized)
        {
            Library.ensureInitialized();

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

            Properties properties = System.getProperties();
            String osName = properties.getProperty("os.name");
            boolean notWindows9x = true;
            // Windows 95 and 98 match by suffix, and ME matches case-insensitively. Every other OS
            // name, including non-Windows ones, counts as not 9x.
            if (osName.startsWith("Windows"))
            {
                if (osName.endsWith("95") ||
                    osName.endsWith("98") ||
                    osName.toLowerCase().endsWith("me"))
                {
                    notWindows9x = false;
                }
            }
            // The local variable shadows the field, hence the class-qualified assignment.
            PlatformContext.notWindows9x = notWindows9x;

            initialized = true;
        }
    }

    public static boolean isNotWindows9x()
    {
        if (!initialized)
        {
            initialize();
        }

        return notWindows9x;
    }

    /**
     * Rounds the size up to a multiple of the parameter alignment.
     */
    public static int align(int size)
    {
        if (!initialized)
        {
            initialize();
        }
        // Rounds up to a multiple of the parameter alignment. With alignment 4, size 5 gives 8,
        // size 8 stays 8 and size 0 stays 0. An alignment of 0 would throw ArithmeticException.
        int alignment = parameterAlignment;

        int aligned = size + (alignment - 1);

        return aligned - aligned % alignment;
    }

}
