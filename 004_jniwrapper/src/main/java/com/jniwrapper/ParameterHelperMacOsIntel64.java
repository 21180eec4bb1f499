/*
 * Prepares call arguments for the 64-bit Intel Mac OS path. encodeParameters flattens a parameter
 * array into a count followed by code/value entries. For arguments coded 5 it asks getSplitParts
 * to cut a structure or union of up to 16 bytes into tagged 8-byte words. getTypeCode maps the
 * same aggregates to an int bit mask. Both classify members with isIntegerOnly and isFloatingOnly
 * against the inherited typeIdMap, which the static block extends first, and hand mixed layouts to
 * ParameterLayout or UnionCallSignatureMacOsIntel64.
 */
package com.jniwrapper;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ParameterHelperMacOsIntel64 extends ParameterTypes
{
    /**
     * Copy of typeIdMap taken after LongInt is added, then given further values: -2 for BitField,
     * 7 for Char and the 8-bit types, and 8 for WideChar and the 16-bit types.
     */
    public static final Map sizeMap = new HashMap();

    private static Class longIntClass;
    private static Class bitFieldClass;
    private static Class charClass2;
    private static Class int8Class;
    private static Class uInt8Class;
    private static Class int16Class;
    private static Class uInt16Class;
    private static Class wideCharClass2;
    private static Class shortIntClass;
    private static Class uShortIntClass;
    public  static Class boolClass2;
    public  static Class pointerClass;

    static
    {
        Integer twoPtr = new Integer(2);
        // Must come before the putAll below so that sizeMap also holds the LongInt entry.
        typeIdMap.put((longIntClass == null) ? (longIntClass = loadClass("com.jniwrapper.LongInt")) : (longIntClass), twoPtr);

        sizeMap.putAll(typeIdMap);

        Integer eightPtr = new Integer(8);

        Integer minusTwoPtr = new Integer(-2);
        sizeMap.put((bitFieldClass == null) ? (bitFieldClass = loadClass("com.jniwrapper.BitField")) : (bitFieldClass), minusTwoPtr);

        Integer sevenPtr = new Integer(7);
        sizeMap.put((charClass2 == null) ? (charClass2 = loadClass("com.jniwrapper.Char")) : (charClass2), sevenPtr);
        sizeMap.put((int8Class == null) ? (int8Class = loadClass("com.jniwrapper.Int8")) : (int8Class), sevenPtr);
        sizeMap.put((uInt8Class == null) ? (uInt8Class = loadClass("com.jniwrapper.UInt8")) : (uInt8Class), sevenPtr);

        sizeMap.put((int16Class == null) ? (int16Class = loadClass("com.jniwrapper.Int16")) : (int16Class), eightPtr);
        sizeMap.put((uInt16Class == null) ? (uInt16Class = loadClass("com.jniwrapper.UInt16")) : (uInt16Class), eightPtr);
        sizeMap.put((wideCharClass2 == null) ? (wideCharClass2 = loadClass("com.jniwrapper.WideChar")) : (wideCharClass2), eightPtr);
        sizeMap.put((shortIntClass == null) ? (shortIntClass = loadClass("com.jniwrapper.ShortInt")) : (shortIntClass), eightPtr);
        sizeMap.put((uShortIntClass == null) ? (uShortIntClass = loadClass("com.jniwrapper.UShortInt")) : (uShortIntClass), eightPtr);
    }

    /**
     * Walks depth-first through nested structures and primitive arrays and returns false at the
     * first leaf coded -1, 3 or 4. An empty array returns true, so a memberless structure counts
     * as integer-only.
     */
    private static boolean isIntegerOnly(Parameter [] arg)
    {
        for (int i = 0; i < arg.length; i++)
        {
            if (arg[i] instanceof Structure)
            {
                if (!isIntegerOnly(((Structure)arg[i]).getMembers()))
                    return false;
            }
            else if (arg[i] instanceof PrimitiveArray)
            {
                if (!isIntegerOnly(((PrimitiveArray)arg[i]).getElements()))
                    return false;
            }
            else
            {
                int typeCode = ParameterTypes.lookupTypeId(arg[i], typeIdMap);
                if (typeCode == -1 || typeCode == 3 || typeCode == 4)
                    return false;
            }
        }

        return true;
    }


    /**
     * Accepts only leaves coded 3 or 4, the two codes isIntegerOnly rejects. Its callers test
     * isIntegerOnly first, so input that passes both takes the integer branch.
     */
    private static boolean isFloatingOnly(Parameter [] arg)
    {
        for (int i = 0; i < arg.length; i++)
        {
            if (arg[i] instanceof Structure)
            {
                if (!isFloatingOnly(((Structure)arg[i]).getMembers()))
                    return false;
            }
            else if (arg[i] instanceof PrimitiveArray)
            {
                if (!isFloatingOnly(((PrimitiveArray)arg[i]).getElements()))
                    return false;
            }
            else
            {
                int typeCode = ParameterTypes.lookupTypeId(arg[i], typeIdMap);
                if (typeCode != 3 && typeCode != 4)
                    return false;
            }
        }

        return true;
    }


    /**
     * Null, sizes outside 1..16 and sizes not a multiple of 4 return null, which makes
     * encodeParameters pass the argument as code 5, size and value. For example a 6-byte struct
     * gets null, while a 12-byte one goes to ParameterLayout.
     */
    private static List getSplitParts(Parameter parameter, boolean fromCallback)
    {
        int nativeSize = (parameter == null) ? 0 : parameter.getNativeSize();
        if (nativeSize <= 0 || nativeSize > 16 || nativeSize%4 != 0)
            return null;

        if (parameter instanceof Structure)
        {
            // A 16-byte integer-only struct becomes [2, 2, bytes 0-7, 2, bytes 8-15]: a pair
            // count, then for each half a tag and an Int64 read from the serialized struct.
            if (nativeSize == 16 && isIntegerOnly(((Structure)parameter).getMembers()))
            {
                byte [] buf = Parameter.toBytes(parameter);

                Int64 int1 = new Int64();
                int1.readFromBytes(buf, 0);

                Int64 int2 = new Int64();
                int2.readFromBytes(buf, 8);

                List list = new LinkedList();
                list.add(new Int32(2));
                list.add(new Int32(2));
                list.add(int1);
                list.add(new Int32(2));
                list.add(int2);

                return list;
            }
            else if (nativeSize == 16 && isFloatingOnly(((Structure)parameter).getMembers()))
            {
                byte [] buf = Parameter.toBytes(parameter);

                Int64 dbl1 = new Int64();
                dbl1.readFromBytes(buf, 0);

                Int64 dbl2 = new Int64();
                dbl2.readFromBytes(buf, 8);

                List list = new LinkedList();
                list.add(new Int32(2));
                list.add(new Int32(4));
                list.add(dbl1);
                list.add(new Int32(4));
                list.add(dbl2);

                return list;
            }
            else
            {
                // Any other struct, and any union below, is laid out by its builder; a failed
                // build returns null.
                ParameterLayout builder = new ParameterLayout((Structure)parameter, 2, false);
                if (builder.buildEntries())
                    return builder.entries;
            }
        }
        else if (parameter instanceof Union)
        {
            UnionCallSignatureMacOsIntel64 builder = new UnionCallSignatureMacOsIntel64((Union)parameter, 2, false);
            if (builder.buildSignature())
                return builder.entries;
        }

        return null;
    }


    /**
     * Returns 0 for null or sizes outside 1..16 and, unlike getSplitParts, has no multiple-of-4
     * test. Results are masks on a base of 8. The fixed 16-byte cases give 136 (8|128) and 72
     * (8|64), the same values the layout branch yields for two integer chunks or two doubles.
     */
    public static int getTypeCode(Parameter parameter)
    {
        int nativeSize = (parameter == null) ? 0 : parameter.getNativeSize();
        if (nativeSize <= 0 || nativeSize > 16)
            return 0;

        if (parameter instanceof Structure)
        {
            if (nativeSize == 16 && isIntegerOnly(((Structure)parameter).getMembers()))
            {
                return 136;
            }
            else if (nativeSize == 16 && isFloatingOnly(((Structure)parameter).getMembers()))
            {
                return 72;
            }
            else
            {
                ParameterLayout builder = new ParameterLayout((Structure)parameter, 2, false);
                builder.markComplete(true);
                boolean built = builder.buildEntries();

                // chunkCount and doubleCount are read even when the build fails but are used only
                // when it succeeds; with neither counted the result stays 8.
                int chunkCount = builder.chunkCount;
                int doubleCount = builder.doubleCount;

                if (built)
                {
                    int returnType = 8;

                    // Mixed chunks: the Int32 at entries index 1 picks 24 (8|16) when it is 4, and
                    // 40 (8|32) otherwise.
                    if (chunkCount > 0 && doubleCount > 0)
                    {
                        long secondType = ((Int32)builder.entries.get(1)).getValue();
                        returnType = (secondType == 4) ? 24 : 40;
                    }
                    else
                    if (doubleCount > 0)
                    {
                        // Example: two doubles give 8|64 = 72 and one gives 8|1 = 9; chunks
                        // likewise give 136 or 12.
                        returnType = 8;
                        returnType |= (doubleCount == 2) ? 64 : 1;
                    }
                    else
                    if (chunkCount > 0)
                    {
                        returnType = 8;
                        returnType |= (chunkCount == 2) ? 128 : 4;
                    }

                    return returnType;
                }
            }
        }
        else if (parameter instanceof Union)
        {
            UnionCallSignatureMacOsIntel64 builder = new UnionCallSignatureMacOsIntel64((Union)parameter, 2, false);
            boolean built = builder.buildSignature();

            if (built)
            {
                int chunkCount  = builder.chunkCount;
                int doubleCount = builder.doubleCount;

                int returnType;
                // Over 8 bytes: several chunks give 136, several doubles 72, otherwise 40 if there
                // is any chunk and 24 if not. Up to 8 bytes: 12 with a chunk, 9 without. A failed
                // buildSignature falls through to 0.
                if (parameter.getNativeSize() > 8) // we have more than one value
                {
                    if (chunkCount > 1)
                        returnType = 136;
                    else if (doubleCount > 1)
                        returnType = 72;
                    else if (chunkCount > 0)
                        returnType = 40;
                    else
                        returnType = 24;
                }
                else  // The value fits into one chunk
                    returnType = (chunkCount > 0) ? 12 : 9;

                return returnType;
            }
        }

        return 0;
    }


    /**
     * The leading count is of original parameters, not of entries, so a reader must step through
     * the codes. Example: a 16-byte integer-only struct coded 5 contributes 6, 2, 2, low Int64, 2,
     * high Int64; one that cannot be split contributes 5, its native size and itself. A null array
     * yields only a 0 count, like an empty one.
     */
    public static Parameter [] encodeParameters(Parameter [] prms)
    {
        List encoded = new LinkedList();
        if (prms == null)
        {
            encoded.add(new UInt32(0L));   // Parameters count;
        }
        else
        {
            int nNumParams = prms.length;

            encoded.add(new UInt32(nNumParams));   // Parameters count;

            for (int i = 0; i < nNumParams; i++)
            {
                Parameter prm = prms[i];
                int typeCode = getParameterType(prm);

                if (typeCode == 5)
                {
                    List splitParts = getSplitParts(prm, false);
                    if (splitParts != null)
                    {
                        encoded.add(new UInt32(6L)); // special type code
                        encoded.addAll(splitParts);
                    }
                    else
                    {
                        int size = prm.getNativeSize();
                        encoded.add(new UInt32(typeCode));
                        encoded.add(new UInt32(size));
                        encoded.add(prm);
                    }
                }
                else
                {
                    encoded.add(new UInt32(typeCode));
                    encoded.add(prm);
                }
            }
        }

        Parameter [] result = new Parameter[encoded.size()];
        encoded.toArray(result);

        return result;
    }


    /**
     * Turns ClassNotFoundException into the unchecked NoClassDefFoundError, so the static block
     * needs no try. Thrown there, it stops this class from initializing.
     */
    public static Class loadClass(String name)
    {
        Class result = null;

        try
        {
            result = Class.forName(name);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }

        return result;
    }
}
