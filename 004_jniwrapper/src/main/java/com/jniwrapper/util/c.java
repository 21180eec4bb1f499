package com.jniwrapper.util;

import com.jniwrapper.Function;
import com.jniwrapper.Library;
import com.jniwrapper.NoSuchFunctionException;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.UInt16;
import com.jniwrapper.UInt32;

/**
 * Detects processor parameters through the CPUID instruction of the native library.
 */
public final class c extends StreamUtils
{
    private c()
    {
        super(Library.libraryPrefix);
    }

    /**
     * Returns the frequency of CPU (in MHz)
     *
     * @return the CPU frequency
     */
    public long b()
    {
        return b;
    }

    public int c()
    {
        return c;
    }

    public int d()
    {
        return d;
    }

    public int e()
    {
        return e;
    }

    public String toString()
    {
        StringBuffer buf = new StringBuffer("Processor info: [");

        buf.append("Vendor=").append(s).append("; ");
        buf.append("Processor Name=").append(t).append("; ");

        buf.append("Frequency=").append(b).append(" MHz").append("; ");
        buf.append("FPU=").append(i).append("; ");
        buf.append("MMX=").append(j).append("; ");
        buf.append("MMXPlus=").append(k).append("; ");
        buf.append("SSE=").append(n).append("; ");
        buf.append("SSE2=").append(o).append("; ");
        buf.append("SSE3=").append(p).append("; ");
        buf.append("EM64T=").append(q).append("; ");
        buf.append("3DNow!=").append(l).append("; ");
        buf.append("3DNow!Plus=").append(m).append("; ");
        buf.append("AMD64=").append(r).append("; ");

        buf.append("Family=").append(c).append("; ");
        buf.append("Model=").append(d).append("; ");
        buf.append("Stepping=").append(e).append(']');

        return buf.toString();
    }

    /**
     * Returns the singleton instance.
     * The processor information is collected on the first call.
     *
     * @return the processor information
     */
    public static c a()
    {
        // The first call runs all CPUID queries and fills the instance; later calls return it
        // unchanged.
        if (a == null)
        {
            // Assigned before any native call because b(...) and f() look up functions through
            // a(). With a still null, that lookup would build another instance and recurse without
            // end.
            a = new c();

            UInt32 magic = new UInt32();
            UInt32 signature = new UInt32();
            UInt32 features = new UInt32();
            UInt32 extFeatures = new UInt32();
            UInt16 ip = new UInt16();

            a.b = f();

            b(magic, signature, features, extFeatures, ip);

            long magicValue = magic.getValue();

            StringBuffer vendorName = new StringBuffer();
            // Vendor text is read in the order signature, extFeatures, features. Any other order
            // would not match the vendor names tested below.
            a(signature.getValue(), vendorName);
            a(extFeatures.getValue(), vendorName);
            a(features.getValue(), vendorName);

            a.s = vendorName.toString();

            // The result left in magic by this leaf is kept in u.
            magic.setValue(0x80000000);
            signature.setValue(0);
            features.setValue(0);
            extFeatures.setValue(0);

            b(magic, signature, features, extFeatures, ip);

            magicValue = magic.getValue();
            a.u = (int)magicValue;

            magic.setValue(1);
            signature.setValue(0);
            features.setValue(0);
            extFeatures.setValue(0);

            b(magic, signature, features, extFeatures, ip);

            long extFeaturesValue = extFeatures.getValue();

            a.i = (extFeaturesValue & 0x00000001L) != 0;
            a.j = (extFeaturesValue & 0x00800000L) != 0;
            a.n = (extFeaturesValue & 0x02000000L) != 0;
            a.o = (extFeaturesValue & 0x04000000L) != 0;
            a.o = (extFeaturesValue & 0x04000000L) != 0;
            a.p = (extFeaturesValue & 0x08000000L) != 0;
            a.q = (extFeaturesValue & 0x10000000L) != 0;

            long magicValuesValue = magic.getValue();

            // The cast applies before the shift, which is harmless because the mask leaves only
            // low bits. For example, 0x0673 gives family 6, model 7, stepping 3.
            a.c = (int)(magicValuesValue & 0x0f00) >> 8;
            a.d = (int)(magicValuesValue & 0x00f0) >> 4;
            a.e = (int)(magicValuesValue & 0x000f);

            // Values from this leaf go to k, r, l, m and to f, g, h. Some vendor branches later
            // copy f, g, h over c, d, e.
            magic.setValue(0x80000001);
            signature.setValue(0);
            features.setValue(0);
            extFeatures.setValue(0);

            b(magic, signature, features, extFeatures, ip);

            extFeaturesValue = extFeatures.getValue();
            a.k = (extFeaturesValue & 0x00400000) != 0;
            a.r = (extFeaturesValue & 0x00800000) != 0;
            // 0x80000000 is a negative int that widens to 0xFFFFFFFF80000000L. The value is 32-bit
            // unsigned, so only bit 31 is tested.
            a.l = (extFeaturesValue & 0x80000000) != 0;
            a.m = (extFeaturesValue & 0x40000000) != 0;

            ip.getValue();

            magicValuesValue = magic.getValue();

            // Read before any brand-string query, because that query reuses and overwrites the
            // same holders.
            a.f = (int)(magicValuesValue & 0x0f00) >> 8;
            a.g = (int)(magicValuesValue & 0x00f0) >> 4;
            a.h = (int)(magicValuesValue & 0x000f);

            // Each vendor branch either names t directly or reads it from the brand string through
            // a(...).
            if ("AuthenticAMD".equals(a.s))
            {
                switch (a.c)
                {
                    case 4:
                        a.t = "AMD 486";
                        break;

                    case 5:
                        if (a.u > 4)
                        {
                            a.a(magic, signature, features, extFeatures, ip);
                            // In this branch the leaf 0x80000001 values replace family, model and
                            // stepping.
                            a.c = a.f;
                            a.d = a.g;
                            a.e = a.h;
                        }
                        else
                        {
                            if (a.d == 0)
                            {
                                a.t = "AMD K5";
                            }
                            else
                            {
                                a.a(magic, signature, features, extFeatures, ip);
                            }
                        }

                        break;

                    default:
                        a.a(magic, signature, features, extFeatures, ip);
                        a.c = a.f;
                        a.d = a.g;
                        a.e = a.h;

                        break;
                }
            }
            else
            {
                if ("GenuineIntel".equals(a.s))
                {
                    switch (a.c)
                    {
                        case 4:
                            a.t = "Intel 486";
                            break;

                        case 5:
                            if (!a.j)
                            {
                                a.t = "Intel Pentium(r)";
                            }
                            else
                            {
                                a.t = "Intel Pentium(r) MMX(tm)";
                            }

                            break;

                        default:
                            // Intel keeps the leaf 1 family, model and stepping.
                            a.a(magic, signature, features, extFeatures, ip);
                            break;
                    }
                }
                else
                {
                    if ("CyrixInstead".equals(a.s))
                    {
                        switch (a.c)
                        {
                            case 4:
                                a.t = "VIA Cyrix 4x86";
                                break;

                            case 5:
                                a.t = "VIA Cyrix 5x86";
                                break;

                            default:
                                if (a.u > 0)
                                {
                                    a.a(magic, signature, features, extFeatures, ip);
                                    a.c = a.f;
                                    a.d = a.g;
                                    a.e = a.h;
                                }
                                else
                                {
                                    if (a.j)
                                    {
                                        a.t = "VIA Cyrix 6x86MII";
                                    }
                                    else
                                    {
                                        a.t = "VIA Cyrix 6x86";
                                    }
                                }

                                break;
                        }
                    }
                    else
                    {
                            // other vendors
                        if (a.u > 0)
                        {
                            a.a(magic, signature, features, extFeatures, ip);
                            a.c = a.f;
                            a.d = a.g;
                            a.e = a.h;
                        }
                        else
                        {
                            a.t = "Unknown CPU";
                        }
                    }
                }
            }
        }

        return a;
    }

    // Reads the processor brand string
    private void a(UInt32 magic, UInt32 signature,
        UInt32 features, UInt32 extFeatures, UInt16 ip)
    {
        // Leaves 0x80000002 to 0x80000004 give 16 bytes each, 48 in all, appended in the order
        // magic, signature, features, extFeatures.
        StringBuffer processorNameBuf = new StringBuffer();

        magic.setValue(0x80000002);
        signature.setValue(0);
        features.setValue(0);
        extFeatures.setValue(0);

        b(magic, signature, features, extFeatures, ip);

        a(magic.getValue(), processorNameBuf);
        a(signature.getValue(), processorNameBuf);
        a(features.getValue(), processorNameBuf);
        a(extFeatures.getValue(), processorNameBuf);

        magic.setValue(0x80000003);
        signature.setValue(0);
        features.setValue(0);
        extFeatures.setValue(0);

        b(magic, signature, features, extFeatures, ip);

        a(magic.getValue(), processorNameBuf);
        a(signature.getValue(), processorNameBuf);
        a(features.getValue(), processorNameBuf);
        a(extFeatures.getValue(), processorNameBuf);

        magic.setValue(0x80000004);
        signature.setValue(0);
        features.setValue(0);
        extFeatures.setValue(0);

        b(magic, signature, features, extFeatures, ip);

        a(magic.getValue(), processorNameBuf);
        a(signature.getValue(), processorNameBuf);
        a(features.getValue(), processorNameBuf);
        a(extFeatures.getValue(), processorNameBuf);

        // trim() strips every char up to U+0020, so both padding spaces and trailing NUL chars are
        // removed.
        t = processorNameBuf.toString().trim();
    }

    // Appends the four bytes of the value as characters, lowest byte first
    private static void a(long longVal, StringBuffer buf)
    {
        // Each byte becomes one char from 0 to 255. For example, 0x64636261 appends "abcd".
        char firstChar = (char)((int)(longVal & 0xFF));
        char secondChar = (char)((int)((longVal & 0xFF00) >> 8));
        char thirdChar = (char)((int)((longVal & 0xFF0000) >> 16));
        // 0xFF000000 is a negative int that widens with ones in the high half. longVal comes from
        // a UInt32, so the shift still yields 0 to 255.
        char fourthChar = (char)((int)((longVal & 0xFF000000) >> 24));

        buf.append(firstChar);
        buf.append(secondChar);
        buf.append(thirdChar);
        buf.append(fourthChar);
    }

    private static void b(UInt32 magic, UInt32 signature, UInt32 features, UInt32 extFeatures, UInt16 ip)
    {
        Function function = null;

        try
        {
            // The stdcall-decorated name is tried first; "@20" is the byte count of the five
            // pointer arguments. On NoSuchFunctionException the bare name is tried instead.
            function = a().getFunction("_callCPUID@20");
        }

        catch (NoSuchFunctionException e)
        {
            function = a().getFunction(b("_callCPUID@20"));
        }

        Pointer magicPointer = new Pointer(magic);
        Pointer signaturePointer = new Pointer(signature);
        Pointer featuresPointer = new Pointer(features);
        Pointer extFeaturesPointer = new Pointer(extFeatures);
        Pointer ipPointer = new Pointer(ip);

        // No return value is read. All results come back through the five pointers, and magic also
        // carries the requested leaf in.
        function.invoke(null, new Parameter[]{magicPointer, signaturePointer, featuresPointer, extFeaturesPointer, ipPointer});
    }

    // Strips the leading underscore and the "@n" suffix of a decorated name
    private static String b(String functionName)
    {
        // The name needs an '@' after its first character, otherwise substring throws. For
        // example, "_callCPUID@20" becomes "callCPUID".
        int indexOfBrakets = functionName.lastIndexOf('@');

        return functionName.substring(1, indexOfBrakets);
    }

    private static long f()
    {
        Function readFrequency = null;

        try
        {
            readFrequency = a().getFunction("_retrieveProcessorFrequency@0");
        }

        catch (NoSuchFunctionException e)
        {
            readFrequency = a().getFunction(b("_retrieveProcessorFrequency@0"));
        }

        UInt32 value = new UInt32();

        readFrequency.invoke(value);

        return value.getValue();
    }

    private static c a;

    private long b;

    private int c;
    private int d;
    private int e;

    /**
     * f, g, h hold family, model and stepping from leaf 0x80000001; u holds the leaf 0x80000000
     * result.
     */
    private int f;
    private int g;
    private int h;

    private boolean i;
    private boolean j;
    private boolean k;
    private boolean l;
    private boolean m;
    private boolean n;
    private boolean o;
    private boolean p;
    private boolean q;
    private boolean r;

    private String s;
    private String t;
    private int u;
}
