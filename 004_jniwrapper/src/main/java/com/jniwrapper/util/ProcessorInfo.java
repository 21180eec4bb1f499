/*
 * Collects processor facts once, in getInstance(), through two native functions: one returns the
 * frequency and one runs CPUID for the leaf placed in its first argument. The five holders are
 * passed as pointers, so each call writes its results back into them, and the same holders are
 * reset and reused for every leaf. The first call gives the vendor string, leaf 0x80000000 the
 * highest extended leaf, leaf 1 the feature bits with family, model and stepping, and leaf
 * 0x80000001 more feature bits and extended values. A vendor switch then sets the processor name,
 * either fixed or from the brand string, and may replace family, model and stepping with the
 * extended ones. The getters and toString() only read fields filled there.
 */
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
public final class ProcessorInfo extends StreamUtils
{
    /**
     * Private, so the only instance is the one getInstance() builds and fills.
     */
    private ProcessorInfo()
    {
        super(Library.libraryPrefix);
    }

    /**
     * Returns the frequency of CPU (in MHz)
     *
     * @return the CPU frequency
     */
    public long getFrequency()
    {
        // Set during getInstance() from the UInt32 the native frequency function returns, read as
        // a long.
        return frequency;
    }

    /**
     * Depending on the vendor branch in getInstance(), this may hold the family from leaf
     * 0x80000001 instead of the one from leaf 1; model and stepping follow the same branch.
     */
    public int getFamily()
    {
        return family;
    }

    public int getModel()
    {
        return model;
    }

    public int getStepping()
    {
        return stepping;
    }

    /**
     * Lists every collected field on one line in a fixed order; each vendor branch of
     * getInstance() sets processorName, so it is filled once the instance has been returned.
     */
    public String toString()
    {
        StringBuffer buf = new StringBuffer("Processor info: [");

        buf.append("Vendor=").append(vendor).append("; ");
        buf.append("Processor Name=").append(processorName).append("; ");

        buf.append("Frequency=").append(frequency).append(" MHz").append("; ");
        buf.append("FPU=").append(fpu).append("; ");
        buf.append("MMX=").append(mmx).append("; ");
        buf.append("MMXPlus=").append(mmxPlus).append("; ");
        buf.append("SSE=").append(sse).append("; ");
        buf.append("SSE2=").append(sse2).append("; ");
        buf.append("SSE3=").append(sse3).append("; ");
        buf.append("EM64T=").append(em64t).append("; ");
        buf.append("3DNow!=").append(amd3DNow).append("; ");
        buf.append("3DNow!Plus=").append(amd3DNowPlus).append("; ");
        buf.append("AMD64=").append(amd64).append("; ");

        buf.append("Family=").append(family).append("; ");
        buf.append("Model=").append(model).append("; ");
        buf.append("Stepping=").append(stepping).append(']');

        return buf.toString();
    }

    /**
     * Returns the singleton instance.
     * The processor information is collected on the first call.
     *
     * @return the processor information
     */
    public static ProcessorInfo getInstance()
    {
        // Collection runs only while no instance exists; later calls return the filled instance
        // without querying the processor again.
        if (instance == null)
        {
            // Assigned before any native call because callCpuid(...) and retrieveFrequency() look up
            // functions through getInstance(). With instance still null, that lookup would build
            // another instance and recurse without end.
            instance = new ProcessorInfo();

            // Holders for the CPUID results: magic carries the leaf in and the first result out,
            // and ip is passed along with the others on every call.
            UInt32 magic = new UInt32();
            UInt32 signature = new UInt32();
            UInt32 features = new UInt32();
            UInt32 extFeatures = new UInt32();
            UInt16 ip = new UInt16();

            // The frequency is read before any CPUID call and does not depend on the holders.
            instance.frequency = retrieveFrequency();

            // Called with magic as freshly created; the three other results make up the vendor
            // name.
            callCpuid(magic, signature, features, extFeatures, ip);

            long magicValue = magic.getValue();

            // Characters are appended in the order signature, extFeatures, features, four per
            // value, which builds the 12-character name compared below with "AuthenticAMD",
            // "GenuineIntel" and "CyrixInstead".
            StringBuffer vendorName = new StringBuffer();
            appendChars(signature.getValue(), vendorName);
            appendChars(extFeatures.getValue(), vendorName);
            appendChars(features.getValue(), vendorName);

            instance.vendor = vendorName.toString();

            // The result left in magic by this leaf is kept in maxExtendedLeaf.
            magic.setValue(0x80000000);
            // The values left by the previous leaf are cleared before each call, so nothing from
            // it is passed in with the new leaf.
            signature.setValue(0);
            features.setValue(0);
            extFeatures.setValue(0);

            callCpuid(magic, signature, features, extFeatures, ip);

            magicValue = magic.getValue();
            // The long result is narrowed to int; the vendor branches below compare this field
            // with 4 and 0.
            instance.maxExtendedLeaf = (int)magicValue;

            magic.setValue(1);
            signature.setValue(0);
            features.setValue(0);
            extFeatures.setValue(0);

            // For leaf 1, extFeatures gives the feature bits and magic gives family, model and
            // stepping.
            callCpuid(magic, signature, features, extFeatures, ip);

            long extFeaturesValue = extFeatures.getValue();

            // Each flag tests one bit of extFeatures: bit 0 for fpu, 23 for mmx, 25 for sse, 26
            // for sse2, 27 for sse3 and 28 for em64t.
            instance.fpu = (extFeaturesValue & 0x00000001L) != 0;
            instance.mmx = (extFeaturesValue & 0x00800000L) != 0;
            instance.sse = (extFeaturesValue & 0x02000000L) != 0;
            instance.sse2 = (extFeaturesValue & 0x04000000L) != 0;
            instance.sse2 = (extFeaturesValue & 0x04000000L) != 0;
            instance.sse3 = (extFeaturesValue & 0x08000000L) != 0;
            instance.em64t = (extFeaturesValue & 0x10000000L) != 0;

            long magicValuesValue = magic.getValue();

            // Family, model and stepping are the three low nibbles of magic: for 0x6F2, (0x6F2 &
            // 0xF00) >> 8 gives family 6, (0x6F2 & 0xF0) >> 4 gives model 15, and 0x6F2 & 0xF
            // gives stepping 2.
            instance.family = (int)(magicValuesValue & 0x0f00) >> 8;
            instance.model = (int)(magicValuesValue & 0x00f0) >> 4;
            instance.stepping = (int)(magicValuesValue & 0x000f);

            // Values from this leaf go to mmxPlus, amd64, amd3DNow, amd3DNowPlus and to the
            // extended family, model and stepping. Some vendor branches later copy those over family,
            // model and stepping.
            magic.setValue(0x80000001);
            signature.setValue(0);
            features.setValue(0);
            extFeatures.setValue(0);

            callCpuid(magic, signature, features, extFeatures, ip);

            extFeaturesValue = extFeatures.getValue();
            // Bits 22, 23, 31 and 30 of extFeatures give mmxPlus, amd64, amd3DNow and
            // amd3DNowPlus.
            instance.mmxPlus = (extFeaturesValue & 0x00400000) != 0;
            instance.amd64 = (extFeaturesValue & 0x00800000) != 0;
            instance.amd3DNow = (extFeaturesValue & 0x80000000) != 0;
            instance.amd3DNowPlus = (extFeaturesValue & 0x40000000) != 0;

            ip.getValue();

            magicValuesValue = magic.getValue();

            // Extracted from magic with the same masks as above; these values take effect only
            // where a vendor branch copies them over family, model and stepping.
            instance.extendedFamily = (int)(magicValuesValue & 0x0f00) >> 8;
            instance.extendedModel = (int)(magicValuesValue & 0x00f0) >> 4;
            instance.extendedStepping = (int)(magicValuesValue & 0x000f);

            // Each vendor branch either names processorName directly or reads it from the brand string
            // through readBrandString(...).
            if ("AuthenticAMD".equals(instance.vendor))
            {
                // For AMD, family 4 gets a fixed name; family 5 reads the brand string only when
                // maxExtendedLeaf is above 4 or the model is not 0; every other family reads it
                // and switches to the extended family, model and stepping.
                switch (instance.family)
                {
                    case 4:
                        instance.processorName = "AMD 486";
                        break;

                    case 5:
                        if (instance.maxExtendedLeaf > 4)
                        {
                            instance.readBrandString(magic, signature, features, extFeatures, ip);
                            // readBrandString(...) reuses and overwrites the holders, so the
                            // extended values must already be stored in fields, as they were
                            // above.
                            instance.family = instance.extendedFamily;
                            instance.model = instance.extendedModel;
                            instance.stepping = instance.extendedStepping;
                        }
                        else
                        {
                            // With maxExtendedLeaf not above 4, model 0 is named directly; other
                            // models still read the brand string but keep the leaf 1 family, model
                            // and stepping.
                            if (instance.model == 0)
                            {
                                instance.processorName = "AMD K5";
                            }
                            else
                            {
                                instance.readBrandString(magic, signature, features, extFeatures, ip);
                            }
                        }

                        break;

                    default:
                        instance.readBrandString(magic, signature, features, extFeatures, ip);
                        instance.family = instance.extendedFamily;
                        instance.model = instance.extendedModel;
                        instance.stepping = instance.extendedStepping;

                        break;
                }
            }
            else
            {
                if ("GenuineIntel".equals(instance.vendor))
                {
                    // Intel names families 4 and 5 directly, choosing the family 5 name by the mmx
                    // flag from leaf 1; other families read the brand string and keep the leaf 1
                    // family, model and stepping.
                    switch (instance.family)
                    {
                        case 4:
                            instance.processorName = "Intel 486";
                            break;

                        case 5:
                            if (!instance.mmx)
                            {
                                instance.processorName = "Intel Pentium(r)";
                            }
                            else
                            {
                                instance.processorName = "Intel Pentium(r) MMX(tm)";
                            }

                            break;

                        default:
                            instance.readBrandString(magic, signature, features, extFeatures, ip);
                            break;
                    }
                }
                else
                {
                    if ("CyrixInstead".equals(instance.vendor))
                    {
                        // Cyrix families 4 and 5 get fixed names; others read the brand string
                        // when maxExtendedLeaf is positive, or else take a name chosen by the mmx
                        // flag.
                        switch (instance.family)
                        {
                            case 4:
                                instance.processorName = "VIA Cyrix 4x86";
                                break;

                            case 5:
                                instance.processorName = "VIA Cyrix 5x86";
                                break;

                            default:
                                if (instance.maxExtendedLeaf > 0)
                                {
                                    instance.readBrandString(magic, signature, features, extFeatures, ip);
                                    instance.family = instance.extendedFamily;
                                    instance.model = instance.extendedModel;
                                    instance.stepping = instance.extendedStepping;
                                }
                                else
                                {
                                    if (instance.mmx)
                                    {
                                        instance.processorName = "VIA Cyrix 6x86MII";
                                    }
                                    else
                                    {
                                        instance.processorName = "VIA Cyrix 6x86";
                                    }
                                }

                                break;
                        }
                    }
                    else
                    {
                            // other vendors
                        if (instance.maxExtendedLeaf > 0)
                        {
                            // Other vendors take their name from the brand string and switch to
                            // the extended values; with maxExtendedLeaf not positive the name is
                            // "Unknown CPU".
                            instance.readBrandString(magic, signature, features, extFeatures, ip);
                            instance.family = instance.extendedFamily;
                            instance.model = instance.extendedModel;
                            instance.stepping = instance.extendedStepping;
                        }
                        else
                        {
                            instance.processorName = "Unknown CPU";
                        }
                    }
                }
            }
        }

        return instance;
    }

    // Reads the processor brand string
    private void readBrandString(UInt32 magic, UInt32 signature,
        UInt32 features, UInt32 extFeatures, UInt16 ip)
    {
        // Leaves 0x80000002 to 0x80000004 each add 16 characters, four from each holder in the
        // order magic, signature, features, extFeatures, so the buffer ends with 48 characters.
        StringBuffer processorNameBuf = new StringBuffer();

        magic.setValue(0x80000002);
        signature.setValue(0);
        features.setValue(0);
        extFeatures.setValue(0);

        callCpuid(magic, signature, features, extFeatures, ip);

        appendChars(magic.getValue(), processorNameBuf);
        appendChars(signature.getValue(), processorNameBuf);
        appendChars(features.getValue(), processorNameBuf);
        appendChars(extFeatures.getValue(), processorNameBuf);

        magic.setValue(0x80000003);
        signature.setValue(0);
        features.setValue(0);
        extFeatures.setValue(0);

        callCpuid(magic, signature, features, extFeatures, ip);

        appendChars(magic.getValue(), processorNameBuf);
        appendChars(signature.getValue(), processorNameBuf);
        appendChars(features.getValue(), processorNameBuf);
        appendChars(extFeatures.getValue(), processorNameBuf);

        magic.setValue(0x80000004);
        signature.setValue(0);
        features.setValue(0);
        extFeatures.setValue(0);

        callCpuid(magic, signature, features, extFeatures, ip);

        appendChars(magic.getValue(), processorNameBuf);
        appendChars(signature.getValue(), processorNameBuf);
        appendChars(features.getValue(), processorNameBuf);
        appendChars(extFeatures.getValue(), processorNameBuf);

        // trim() drops leading and trailing characters up to the space, so zero bytes and space
        // padding around the name are removed; the result replaces processorName on this instance.
        processorName = processorNameBuf.toString().trim();
    }

    // Appends the four bytes of the value as characters, lowest byte first
    private static void appendChars(long longVal, StringBuffer buf)
    {
        // Each byte is masked, shifted down to 0..255 and appended as one char, lowest byte first:
        // 0x64636261 appends "abcd". Bits above 31 of the long are ignored.
        char firstChar = (char)((int)(longVal & 0xFF));
        char secondChar = (char)((int)((longVal & 0xFF00) >> 8));
        char thirdChar = (char)((int)((longVal & 0xFF0000) >> 16));
        char fourthChar = (char)((int)((longVal & 0xFF000000) >> 24));

        buf.append(firstChar);
        buf.append(secondChar);
        buf.append(thirdChar);
        buf.append(fourthChar);
    }

    /**
     * Looks the function up on each call through getInstance(), trying the decorated name first
     * and the undecorated one if that is not found; a second miss is not caught here.
     */
    private static void callCpuid(UInt32 magic, UInt32 signature, UInt32 features, UInt32 extFeatures, UInt16 ip)
    {
        Function function = null;

        try
        {
            function = getInstance().getFunction("_callCPUID@20");
        }

        catch (NoSuchFunctionException e)
        {
            function = getInstance().getFunction(undecoratedName("_callCPUID@20"));
        }

        // Each holder is passed by pointer so the native side can read the leaf from magic and
        // write every result back into the holders; the call is given null instead of a return
        // parameter.
        Pointer magicPointer = new Pointer(magic);
        Pointer signaturePointer = new Pointer(signature);
        Pointer featuresPointer = new Pointer(features);
        Pointer extFeaturesPointer = new Pointer(extFeatures);
        Pointer ipPointer = new Pointer(ip);

        function.invoke(null, new Parameter[]{magicPointer, signaturePointer, featuresPointer, extFeaturesPointer, ipPointer});
    }

    // Strips the leading underscore and the "@n" suffix of a decorated name
    private static String undecoratedName(String functionName)
    {
        // For "_callCPUID@20", '@' is at index 10, so substring(1, 10) gives "callCPUID"; the name
        // must start with one character to drop and contain '@', otherwise substring throws.
        int indexOfBrakets = functionName.lastIndexOf('@');

        return functionName.substring(1, indexOfBrakets);
    }

    private static long retrieveFrequency()
    {
        // Same lookup as in callCpuid(...): the decorated name first, then
        // "retrieveProcessorFrequency".
        Function readFrequency = null;

        try
        {
            readFrequency = getInstance().getFunction("_retrieveProcessorFrequency@0");
        }

        catch (NoSuchFunctionException e)
        {
            readFrequency = getInstance().getFunction(undecoratedName("_retrieveProcessorFrequency@0"));
        }

        UInt32 value = new UInt32();

        // The native result comes back through the UInt32 passed as the return parameter.
        readFrequency.invoke(value);

        return value.getValue();
    }

    /**
     * Assigned once in getInstance(), before its fields are filled.
     */
    private static ProcessorInfo instance;

    private long frequency;

    private int family;
    private int model;
    private int stepping;

    /**
     * The extended fields hold family, model and stepping from leaf 0x80000001; maxExtendedLeaf
     * holds the leaf 0x80000000 result.
     */
    private int extendedFamily;
    private int extendedModel;
    private int extendedStepping;

    /**
     * Flags fpu, mmx, sse, sse2, sse3 and em64t come from leaf 1; mmxPlus, amd64, amd3DNow and
     * amd3DNowPlus come from leaf 0x80000001.
     */
    private boolean fpu;
    private boolean mmx;
    private boolean mmxPlus;
    private boolean amd3DNow;
    private boolean amd3DNowPlus;
    private boolean sse;
    private boolean sse2;
    private boolean sse3;
    private boolean em64t;
    private boolean amd64;

    /**
     * vendor holds the 12 characters from the first CPUID call; processorName is set by the vendor
     * branches of getInstance().
     */
    private String vendor;
    private String processorName;
    private int maxExtendedLeaf;
}
