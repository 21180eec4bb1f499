/*
 * Prepares call arguments for the 64-bit SPARC path. encodeParameters writes a parameter count and
 * then code/value entries. Arguments coded 5 are replaced by the 8-byte or 4-byte pieces that
 * getSplitParts cuts from structures and unions of up to 16 bytes. getTypeCode maps aggregates of
 * up to 32 bytes to a bit mask with one group of flags per 8-byte word, reading mixed structures
 * through ArgumentEncoder. Integer or floating classification comes from isIntegerOnly and
 * isFloatingOnly against the inherited typeIdMap, which the static block extends first.
 */
package com.jniwrapper;

import java.util.LinkedList;
import java.util.List;

public class ParameterHelperSunOSSparc64 extends ParameterTypes
{
    private static Class longIntClass;
    private static Class bitFieldClass;

    static
    {
        Integer twoPtr = new Integer(2);
        // Registers LongInt as 2 and BitField as -2 directly in typeIdMap. Since isIntegerOnly
        // rejects only -1, 3 and 4, a BitField member counts as integer.
        typeIdMap.put((longIntClass == null) ? (longIntClass = loadClass("com.jniwrapper.LongInt")) : (longIntClass), twoPtr);

        Integer minusTwoPtr = new Integer(-2);
        typeIdMap.put((bitFieldClass == null) ? (bitFieldClass = loadClass("com.jniwrapper.BitField")) : (bitFieldClass), minusTwoPtr);
    }


    /**
     * Walks depth-first through nested structures and primitive arrays and returns false at the
     * first leaf coded -1, 3 or 4; an empty array returns true.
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
     * Accepts only leaves coded 3 or 4. Empty input also returns true, but both callers check
     * isIntegerOnly first, so such input takes the integer branch.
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
     * Null, size 0 and sizes over 16 return null, which makes encodeParameters emit code 5, the
     * size and the parameter instead.
     */
    private static List getSplitParts(Parameter parameter, boolean fromCallback)
    {
        int nativeSize = (parameter == null) ? 0 : parameter.getNativeSize();
        if (nativeSize <= 0 || nativeSize > 16)
            return null;

        if (parameter instanceof Structure)
        {
            if (isIntegerOnly(((Structure)parameter).getMembers()))
            {
                // A fresh zero-filled 16-byte buffer lets a struct shorter than 16 bytes still be
                // read as whole Int64 words.
                byte [] buf = new byte[16];
                parameter.writeToBytes(buf, 0);

                Int32 parametersCount = new Int32(1);
                List list = new LinkedList();
                list.add(parametersCount);
                list.add(new Int32(2));

                // first int64
                Int64 int1 = new Int64();
                int1.readFromBytes(buf, 0);
                list.add(int1);

                // Example: a 12-byte struct gives count 2 and [2, 2, bytes 0-7, 2, bytes 8-15 of
                // the buffer]. A struct of 8 bytes or less gives count 1 and a single pair.
                parametersCount.setValue((nativeSize > 8) ? 2 : 1);

                if (nativeSize > 8)
                {
                    // second int64
                    list.add(new Int32(2));

                    Int64 int2 = new Int64();
                    int2.readFromBytes(buf, 8);
                    list.add(int2);
                }

                return list;
            }
            else if (isFloatingOnly(((Structure)parameter).getMembers()))
            {
                byte [] buf = Parameter.toBytes(parameter);

                Int32 parametersCount = new Int32(0);
                List list = new LinkedList();
                list.add(parametersCount);

                // Each 4-byte slot becomes its own tag-7 Int32 entry, and each pass raises the
                // count to i/4+1. A 16-byte floating-only struct therefore ends with count 4 and
                // four pairs.
                for (int i = 0; i < nativeSize; i += 4)
                {
                    int currentNumParams = i / 4 + 1;
                    parametersCount.setValue(currentNumParams);

                    list.add(new Int32(7));

                    Int32 dbl = new Int32();
                    dbl.readFromBytes(buf, i);
                    list.add(dbl);
                }

                return list;
            }
            else
            {
                // Mixed structures go through ArgumentEncoder; a failed encode returns null.
                ArgumentEncoder builder = new ArgumentEncoder((Structure)parameter, 16, false);
                if (builder.encode())
                    return builder.encodedValues;
            }
        }
        else if (parameter instanceof Union)
        {
            if (parameter.getNativeSize() > 32)
            {
                return null;
            }

            byte [] buf = new byte[32];
            parameter.writeToBytes(buf, 0);

            // The word count rounds up: a 12-byte union gives 12/8 + 1 = 2 Int64 words, read from
            // a zeroed 32-byte buffer. With sizes capped at 16 above, at most two words result.
            Int32 parametersCount = new Int32(parameter.getNativeSize() / 8 + ((parameter.getNativeSize() % 8 > 0) ? 1 : 0));
            List list = new LinkedList();
            list.add(parametersCount);

            // one int64 per 8 bytes of the union
            for (int i = 0; i < parameter.getNativeSize(); i += 8)
            {
                list.add(new Int32(2));

                Int64 int1 = new Int64();
                int1.readFromBytes(buf, i);
                list.add(int1);
            }

            return list;
        }

        return null;
    }


    /**
     * Sizes 1..32 are classified. Larger or non-positive sizes give 5 for a structure or union,
     * and 0 otherwise, including null. The mask starts at 8, and each 8-byte word gets one group
     * of four flags: 0x10-0x80 for the first word, then 0x100-0x800, 0x1000-0x8000 and
     * 0x10000-0x80000.
     */
    public static int getTypeCode(Parameter parameter)
    {
        int nativeSize = (parameter == null) ? 0 : parameter.getNativeSize();
        if (nativeSize > 0 && nativeSize <= 32)
        {
            if (parameter instanceof Structure)
            {
                // struct
                if (isIntegerOnly(((Structure)parameter).getMembers()))
                {
                    // Integer-only tiers repeat the integer flag once per word: 24 = 8|0x10, 280
                    // adds 0x100, 4376 adds 0x1000, and 69912 adds 0x10000.
                    if (nativeSize <= 8)
                        return 24;
                    else if (nativeSize <= 16)
                        return 280;
                    else if (nativeSize <= 24)
                        return 4376;
                    else if (nativeSize <= 32)
                        return 69912;
                    else
                        return 0;
                }
                else if (isFloatingOnly(((Structure)parameter).getMembers()))
                {
                    // Floating-only tiers use the second flag of each group: 40 = 8|0x20, 552 adds
                    // 0x200, 8744 adds 0x2000, and 139816 adds 0x20000.
                    if (nativeSize <= 8)
                        return 40;
                    else if (nativeSize <= 16)
                        return 552;
                    else if (nativeSize <= 24)
                        return 8744;
                    else if (nativeSize <= 32)
                        return 139816;
                    else
                        return 0;
                }
                else
                {
                    // getWordCount bounds the scan, and count indexes encodedValues from 1. Each
                    // group reads a tag and the one after it, using 1 when count is already at the
                    // last word. Tag 2, or 1 followed by 1, sets the integer flag and advances
                    // one. Otherwise 7,7 sets the floating flag, 1,7 the third flag and anything
                    // else the fourth, and the scan advances two.
                    ArgumentEncoder builder = new ArgumentEncoder((Structure)parameter, 32, true);
                    if (builder.encode())
                    {
                        int parametersCount = ArgumentEncoder.getWordCount(builder);
                        long first, second;
                        long returnType = 8;
                        int count = 1;

                        // one group of flag bits per encoded word
                        if (count <= parametersCount)
                        {
                            first = ((Int32)builder.encodedValues.get(count)).getValue();
                            second = (count < parametersCount) ? ((Int32)builder.encodedValues.get(count + 1)).getValue() : 1;

                            // Example: word count 2 with tags 2 then 2 gives 24, then 24|0x100 =
                            // 280, the same as a 16-byte integer-only struct. Tags 7,7 give 40 and
                            // move count to 3, so no second group is added.
                            if (((first == 2) || (first == 1 && second == 1)))
                            {
                                returnType = 24;
                                count++;
                            }
                            else
                            {
                                if (((first == 7) && (second == 7)))
                                    returnType = 40;
                                else if (((first == 1) && (second == 7)))
                                    returnType = 72;
                                else
                                    returnType = 136;

                                count += 2;
                            }
                        }

                        if (count <= parametersCount)
                        {
                            first = ((Int32)builder.encodedValues.get(count)).getValue();
                            second = (count < parametersCount) ? ((Int32)builder.encodedValues.get(count + 1)).getValue() : 1;

                            if (((first == 2) || (first == 1 && second == 1)))
                            {
                                returnType |= 0x100;
                                count++;
                            }
                            else
                            {
                                if (((first == 7) && (second == 7)))
                                    returnType |= 0x200;
                                else if (((first == 1) && (second == 7)))
                                    returnType |= 0x400;
                                else
                                    returnType |= 0x800;

                                count += 2;
                            }
                        }

                        if (count <= parametersCount)
                        {
                            first = ((Int32)builder.encodedValues.get(count)).getValue();
                            second = (count < parametersCount) ? ((Int32)builder.encodedValues.get(count + 1)).getValue() : 1;

                            if (((first == 2) || (first == 1 && second == 1)))
                            {
                                returnType |= 0x1000;
                                count++;
                            }
                            else
                            {
                                if (((first == 7) && (second == 7)))
                                    returnType |= 0x2000;
                                else if (((first == 1) && (second == 7)))
                                    returnType |= 0x4000;
                                else
                                    returnType |= 0x8000;

                                count += 2;
                            }
                        }

                        if (count <= parametersCount)
                        {
                            first = ((Int32)builder.encodedValues.get(count)).getValue();
                            second = (count < parametersCount) ? ((Int32)builder.encodedValues.get(count + 1)).getValue() : 1;

                            // The fourth group is the last one, so count is not advanced here.
                            if (((first == 2) || (first == 1 && second == 1)))
                                returnType |= 0x10000;
                            else if (((first == 7) && (second == 7)))
                                returnType |= 0x20000;
                            else if (((first == 1) && (second == 7)))
                                returnType |= 0x40000;
                            else
                                returnType |= 0x80000;
                        }

                        // All flags lie below 0x100000, so the cast to int drops no bits.
                        return (int) returnType;
                    }
                }
            }
            else if (parameter instanceof Union)
            {   // union
                // Unions get the integer-only tiers, one integer flag per 8 bytes.
                if (nativeSize <= 8)
                    return 24;
                else if (nativeSize <= 16)
                    return 280;
                else if (nativeSize <= 24)
                    return 4376;
                else if (nativeSize <= 32)
                    return 69912;
            }
        }
        else
        {
            if (parameter instanceof Structure || parameter instanceof Union)
                return 5;
        }

        return 0;
    }


    /**
     * Same layout as the Mac helper: a count of the original parameters, then a code and a value
     * per argument. A split argument is 6 followed by the getSplitParts list; in the integer,
     * floating and union cases, that list's leading Int32 counts the tag/value pairs that follow.
     * A null array yields only a 0 count.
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

            for (int i = 0; i < nNumParams ; i++)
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
     * Rethrows a missing class as NoClassDefFoundError, so a failure in the static block aborts
     * class initialization.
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
