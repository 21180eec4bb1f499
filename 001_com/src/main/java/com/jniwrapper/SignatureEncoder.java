/*
 * Builds the argument descriptors passed to native code. encodeParameters flattens a parameter
 * array into UnsignedInt codes followed by values, and getTypeCode classifies small
 * CompositeArgument and FloatArgument values. Both first test 16-byte composites for all-integer
 * or all-floating-point members and otherwise fall back to a planner. BitLayoutPlanner packs
 * composite members into at most two 8-byte groups. WordLayoutPlanner counts FloatArgument members
 * but emits only the selected one. Both planners look classes up in typeCodes, which the static
 * block builds once.
 */
package com.jniwrapper;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

final class SignatureEncoder extends ParameterTypes
{
    /**
     * Class objects cached on first use: loadClass runs only while a field is still null, and
     * later reads reuse the cached object.
     */
    private static Class platformLongClass, structureTypeClass, charValueClass, byteParameterClass, shortValueClass, nativeShortClass, unsignedShortClass, wideCharClass, shortParameterClass, nativeSizeClass;
    static Class floatingPointValueClass, nativeNumberClass;

    /**
     * Only the planners read this map, so the classes given -2, 7 or 8 here carry those codes only
     * during planning; the integer and floating-point checks use typeIds.
     */
    protected static final Map typeCodes = new HashMap();
    static {
        Integer iKey = new Integer(2);
        typeIds.put(platformLongClass != null ? platformLongClass : (platformLongClass = loadClass("com.jniwrapper.PlatformLong")), iKey);
        // Must follow the put into typeIds above, so that PlatformLong carries code 2 in both maps.
        typeCodes.putAll(typeIds);
        iKey = new Integer(-2);
        // -2 marks bit fields (StructureType), which BitLayoutPlanner writes out byte by byte.
        typeCodes.put(structureTypeClass != null ? structureTypeClass : (structureTypeClass = loadClass("com.jniwrapper.StructureType")), iKey);
        // CharValue, ByteParameter and ShortValue share code 7. In BitLayoutPlanner they add to the partly filled 8-byte
        // group. In WordLayoutPlanner they collapse to 2.
        iKey = new Integer(0x7);
        typeCodes.put(charValueClass != null ? charValueClass : (charValueClass = loadClass("com.jniwrapper.CharValue")), iKey);
        typeCodes.put(byteParameterClass != null ? byteParameterClass : (byteParameterClass = loadClass("com.jniwrapper.ByteParameter")), iKey);
        typeCodes.put(shortValueClass != null ? shortValueClass : (shortValueClass = loadClass("com.jniwrapper.ShortValue")), iKey);
        // NativeShort, UnsignedShort, WideChar, ShortParameter and NativeSize share code 8 and are handled like code 7.
        iKey = new Integer(0x8);
        typeCodes.put(nativeShortClass != null ? nativeShortClass : (nativeShortClass = loadClass("com.jniwrapper.NativeShort")), iKey);
        typeCodes.put(unsignedShortClass != null ? unsignedShortClass : (unsignedShortClass = loadClass("com.jniwrapper.UnsignedShort")), iKey);
        typeCodes.put(wideCharClass != null ? wideCharClass : (wideCharClass = loadClass("com.jniwrapper.WideChar")), iKey);
        typeCodes.put(shortParameterClass != null ? shortParameterClass : (shortParameterClass = loadClass("com.jniwrapper.ShortParameter")), iKey);
        typeCodes.put(nativeSizeClass != null ? nativeSizeClass : (nativeSizeClass = loadClass("com.jniwrapper.NativeSize")), iKey);
    }

    /**
     * Walks CompositeArgument members and NativeArray elements recursively, and returns false at
     * the first leaf whose typeIds code is -1, 3 or 4, the codes the planners treat as floating
     * point. For example, members coded 2 and 2 pass, while any member coded 3 fails. An empty
     * array yields true.
     */
    private static boolean isIntegerOnly(Parameter[] params) throws CloneNotSupportedException
    {
        int typeCode;
        for (int i = 0; i < params.length; i++) {
            if (params[i] instanceof CompositeArgument) {
                if (!isIntegerOnly(((CompositeArgument) params[i]).getMembers())) {
                    return false;
                }
            } else if (params[i] instanceof NativeArray) {
                if (!isIntegerOnly(((NativeArray) params[i]).getElements())) {
                    return false;
                }
            } else {
                if (((typeCode = lookupTypeId(params[i], typeIds)) == -1)
                    || (typeCode == 3) || (typeCode == 4))
                {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * The counterpart of isIntegerOnly: every leaf reached through members and elements must have
     * typeIds code 3 or 4. An empty array also yields true.
     */
    private static boolean isFloatingPointOnly(Parameter[] params) throws CloneNotSupportedException
    {
        int typeCode;
        for (int i = 0; i < params.length; i++) {
            if (params[i] instanceof CompositeArgument) {
                if (!isFloatingPointOnly(((CompositeArgument) params[i]).getMembers())) {
                    return false;
                }
            } else if (params[i] instanceof NativeArray) {
                if (!isFloatingPointOnly(((NativeArray) params[i]).getElements())) {
                    return false;
                }
            } else {
                if ((typeCode = lookupTypeId(params[i], typeIds)) != 3 && typeCode != 4) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Returns 0 unless param is a CompositeArgument or FloatArgument of 1 to 16 bytes whose layout
     * plans successfully; null counts as size 0. Otherwise the result is 8 combined with a bit
     * chosen from the planner's integer-group and floating-point-word counts.
     */
    static int getTypeCode(Parameter param) throws CloneNotSupportedException
    {
        int typeCode = 0;
        int size = (param == null) ? 0 : param.getSize();
        boolean segmented = false;

        if (size <= 16 && size > 0) {
            if (param instanceof CompositeArgument) {
                // The 16-byte checks run first, so those composites never reach the planner. They
                // get 136 (all integer) or 72 (all floating point), the same values the planner
                // path gives for two integer groups or two floating-point words.
                if (size == 16 && isIntegerOnly(((CompositeArgument) param).getMembers())) {
                    typeCode = 136;
                } else if (size == 16 && isFloatingPointOnly(((CompositeArgument) param).getMembers())) {
                    typeCode = 72;
                } else {
                    BitLayoutPlanner planner = new BitLayoutPlanner((CompositeArgument) param, 2, false);
                    segmented = planner.plan();
                    int byteGroups = planner.getByteGroups();
                    int wordCount = planner.getWordCount();
                    if (segmented) {
                        typeCode = 8;
                        // Mixed case. Chunk 1 is the tag of the first emitted member, because
                        // chunk 0 holds the count. A leading tag 4 gives 24, and so does a leading
                        // tag 3 under the rule below; any other start gives 40. Example: a member
                        // coded 4 followed by one coded 2 yields 24, and the reverse order yields
                        // 40.
                        if (byteGroups > 0 && wordCount > 0) {
                            NativeInt typeCodeField = (NativeInt)planner.getChunks().get(1);
                            long code = typeCodeField.getValue();
                            // A leading float (tag 3) is alone in its eightbyte only when an
                            // 8-byte integer chunk (tag 2, chunk 3) follows it.
                            typeCode = (code == 4 || (code == 3
                                    && ((NativeInt)planner.getChunks().get(3)).getValue() == 2)) ? 24 : 40;
                        } else if (wordCount > 0) {
                            // Only floating-point words: one gives 8|1 = 9, two give 8|64 = 72.
                            typeCode = 8 | ((wordCount == 2) ? 64 : 1);
                        } else if (byteGroups > 0) {
                            // Only integer groups: one gives 8|4 = 12, two give 8|128 = 136.
                            typeCode = 8 | ((byteGroups == 2) ? 128 : 4);
                        }
                    }
                }
            } else {
                if (param instanceof FloatArgument) {
                    WordLayoutPlanner planner = new WordLayoutPlanner((FloatArgument) param, 2, false);
                    if ((segmented = planner.plan())) {
                        int typeCodeField = 0;
                        // The local wordCount is read from getByteGroups and floatCount from
                        // getWordCount. The branches below use them in that sense.
                        int wordCount = planner.getByteGroups();
                        int floatCount = planner.getWordCount();
                        // Over 8 bytes: more than one integer group gives 136, otherwise more than
                        // one floating-point word gives 72, otherwise one integer group gives 40,
                        // otherwise 24. Up to 8 bytes: 12 if any integer group was counted,
                        // otherwise 9.
                        if (param.getSize() > 8) {
                            if (wordCount > 1) {
                                typeCodeField = 136;
                            } else if (floatCount > 1) {
                                typeCodeField = 72;
                            } else if (wordCount > 0) {
                                typeCodeField = 40;
                            } else {
                                typeCodeField = 24;
                            }
                        } else {
                            if (wordCount > 0) {
                                typeCodeField = 12;
                            } else {
                                typeCodeField = 9;
                            }
                        }

                        typeCode = typeCodeField;
                    }
                }
            }
        }

        return typeCode;
    }

    /**
     * Output is a count, then for each parameter its type id and the parameter itself. Type id 5
     * instead gets either 6 plus a chunk list, or 5, the size and the parameter. Example: {a, s},
     * where a has id 1 and s is a 16-byte all-integer composite with id 5, gives [2, 1, a, 6, 2,
     * 2, hi, 2, lo], hi and lo being the two 8-byte halves of s.
     */
    static Parameter[] encodeParameters(Parameter[] params) throws CloneNotSupportedException
    {
        List l = new LinkedList();

        if (params == null) {
            l.add(new UnsignedInt(0L));
        } else {
            int paramCount = params.length;
            l.add(new UnsignedInt(paramCount));

            for (int i = 0; i < paramCount; i++) {
                Parameter p = params[i];
                int typeCode = getTypeId(p);
                if (typeCode == 5) {
                    List signedLongs = null;
                    // Only CompositeArgument and FloatArgument values of 1 to 16 bytes can become
                    // chunks; everything else takes the id, size and value form below.
                    int size = (p == null) ? 0 : p.getSize();

                    if (size <= 16 && size > 0) {
                        if (p instanceof CompositeArgument) {
                            if (size == 16 && isIntegerOnly(((CompositeArgument) p).getMembers())) {
                                // The composite is serialized and read back as two SignedLongs
                                // from offsets 0 and 8. The list follows the planner chunk layout:
                                // a count of 2, then tag 2 before each half.
                                byte[] ba = Parameter.toBytes(p);
                                SignedLong sh = new SignedLong();
                                sh.readBytes(ba, 0);
                                SignedLong sl = new SignedLong();
                                sl.readBytes(ba, 8);
                                signedLongs = new LinkedList();
                                signedLongs.add(new NativeInt(2));
                                signedLongs.add(new NativeInt(2));
                                signedLongs.add(sh);
                                signedLongs.add(new NativeInt(2));
                                signedLongs.add(sl);
                            } else if (size == 16 && isFloatingPointOnly(((CompositeArgument) p).getMembers())) {
                                byte[] ba = Parameter.toBytes(p);
                                SignedLong sh = new SignedLong();
                                sh.readBytes(ba, 0);
                                SignedLong sl = new SignedLong();
                                sl.readBytes(ba, 8);
                                signedLongs = new LinkedList();
                                // Same split, but each half is tagged 4, as BitLayoutPlanner tags
                                // a packed pair of code-3 floats.
                                signedLongs.add(new NativeInt(2));
                                signedLongs.add(new NativeInt(4));
                                signedLongs.add(sh);
                                signedLongs.add(new NativeInt(4));
                                signedLongs.add(sl);
                            } else {
                                BitLayoutPlanner planner = new BitLayoutPlanner((CompositeArgument) p, 2, false);
                                signedLongs = planner.plan() ? planner.getChunks() : null;
                            }
                        } else if (p instanceof FloatArgument) {
                            WordLayoutPlanner planner = new WordLayoutPlanner((FloatArgument) p, 2, false);
                            signedLongs = planner.plan() ? planner.getChunks() : null;
                        }
                    }

                    if (signedLongs != null) {
                        // 6 comes before a chunk list; when planning failed, the id 5, the byte
                        // size and the parameter are added instead.
                        l.add(new UnsignedInt(6L));
                        l.addAll(signedLongs);
                    } else {
                        int sizeParam = p.getSize();
                        l.add(new UnsignedInt(typeCode));
                        l.add(new UnsignedInt(sizeParam));
                        l.add(p);
                    }
                } else {
                    l.add(new UnsignedInt(typeCode));
                    l.add(p);
                }
            }
        }

        Parameter[] result = new Parameter[l.size()];
        l.toArray(result);
        return result;
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, an unchecked Error, so callers need
     * no throws clause. A missing class in the static block makes SignatureEncoder fail to
     * initialize.
     */
    static final Class loadClass(String name)
    {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * Every member's code adjusts the counts and the single type tag, but only the selected
     * member's value goes into the chunks. A selected NativeArray over 8 bytes is expanded into
     * one tag/value pair per element.
     */
    private static final class WordLayoutPlanner extends LayoutPlanner
    {
        private Parameter source;

        public WordLayoutPlanner(FloatArgument composite, int limit, boolean countOnly)
        {
            super(composite.getMembers(), 2, countOnly);
            this.source = composite.getSelected();
        }

        public final boolean plan() throws CloneNotSupportedException
        {
            // The chunks start as count 1, one type tag and the selected member. The count and tag
            // objects stay in the list and are updated in place, so the last member that sets the
            // tag decides it.
            NativeInt count = new NativeInt(1);
            NativeInt type = new NativeInt(2);
            chunks.add(count);
            chunks.add(type);
            if (!skipElements) {
                chunks.add(source);
            }
            for (int i = 0; i < operands.length; i++) {
                Parameter p = operands[i];
                int typeCode;
                // Arrays get 5 without a lookup. For other members, the integer-like codes
                // including -1 collapse to 2, codes 3 and 4 stay, and any other code, such as -2
                // for bit fields, ends planning with false.
                if (p instanceof NativeArray) {
                    typeCode = 5;
                } else {
                    typeCode = lookupTypeId(p, typeCodes);
                    switch (typeCode) {
                        case -1:
                        case 0:
                        case 1:
                        case 2:
                        case 7:
                        case 8:
                            typeCode = 2;
                            break;
                        case 3:
                        case 4:
                            break;
                        default:
                            typeCode = -1;
                            break;
                    }
                }
                if (typeCode == -1) {
                    return false;
                }
                if (typeCode != 3 && typeCode != 4) {
                    if (typeCode == 5) {
                        // Arrays other than the selected member change neither the counts nor the
                        // chunks.
                        if (operands[i] == source) {
                            int firstTypeCode = lookupTypeId(((NativeArray) operands[i]).getElement(0), typeCodes);
                            int size = operands[i].getSize();
                            // Example: a selected array of four FloatingPointValue elements coded
                            // 3, 16 bytes in all, turns the chunks into count 4 and tag/value
                            // pairs for elements 0 to 3, the first pair reusing the existing tag.
                            // With no integer group counted before it, wordCount ends at 2 and
                            // getTypeCode returns 72.
                            if (size > 8) {
                                int length = ((NativeArray) operands[i]).getLength();
                                count.setValue(length);
                                if (!skipElements) {
                                    chunks.remove(source);
                                    chunks.add(((NativeArray) operands[i]).getElement(0));
                                }
                                for (int j = 1; j < length; j++) {
                                    chunks.add(new NativeInt(firstTypeCode));
                                    if (!skipElements) {
                                        chunks.add(((NativeArray) operands[i]).getElement(j));
                                    }
                                }
                            }
                            Class c = ((NativeArray) operands[i]).getElementClass();
                            // Arrays of FloatingPointValue count as word groups (two when over 8 bytes) and arrays
                            // of NativeNumber as byte groups. Any other element class makes plan() fail.
                            if ((floatingPointValueClass != null ? floatingPointValueClass : (floatingPointValueClass = loadClass("com.jniwrapper.FloatingPointValue"))).isAssignableFrom(c)) {
                                // The first word of a floating-point array counts only while no
                                // integer group exists, but the second word for a size over 8 is
                                // always added.
                                if (byteGroups == 0) {
                                    type.setValue(firstTypeCode);
                                    wordCount++;
                                }
                                if (size > 8) {
                                    wordCount++;
                                }
                            } else if ((nativeNumberClass != null ? nativeNumberClass : (nativeNumberClass = loadClass("com.jniwrapper.NativeNumber"))).isAssignableFrom(c)) {
                                type.setValue(firstTypeCode);
                                byteGroups++;
                                if (size > 8) {
                                    byteGroups++;
                                }
                            } else {
                                return false;
                            }
                        }
                    } else {
                        type.setValue(typeCode);
                        byteGroups++;
                    }
                } else {
                    // A floating-point member after any integer group changes neither the counts
                    // nor the tag.
                    if (byteGroups == 0) {
                        type.setValue(typeCode);
                        wordCount++;
                    }
                }
            }
            return true;
        }
    }

    /**
     * Plans a CompositeArgument member by member. Small integer-like members, and a float
     * following them, share 8-byte groups, while 8-byte integer and floating-point members take
     * whole groups. Each accepted member, packed float pair or bit-field byte becomes one
     * tag/value chunk.
     */
    private static final class BitLayoutPlanner extends LayoutPlanner
    {
        /**
         * index may advance past extra operands when bit fields or float pairs consume them.
         * chunkCount feeds the leading count chunk, and pendingBytes is the fill of the current
         * partly used 8-byte group.
         */
        private int index = 0;
        private int chunkCount = 0;
        private int pendingBytes = 0;

        public BitLayoutPlanner(CompositeArgument composite, int limit, boolean countOnly)
                throws CloneNotSupportedException
        {
            super(composite.getMembers(), 2, countOnly);
            int elemLength = 0;
            // nested arrays are flattened into their elements
            for (int i = 0; i < operands.length; i++) {
                if (operands[i] instanceof NativeArray) {
                    elemLength += ((NativeArray) operands[i]).getLength();
                } else {
                    elemLength++;
                }
            }
            // The flattened copy replaces operands only when arrays add elements overall. So a
            // composite whose only array has length 1 keeps that NativeArray, and plan() then
            // looks up the array itself.
            if (elemLength > operands.length) {
                Parameter[] elems = new Parameter[elemLength];
                for (int i = 0, j = 0; i < operands.length; i++) {
                    if (operands[i] instanceof NativeArray) {
                        NativeArray arr = (NativeArray) operands[i];
                        for (int k = 0; k < arr.getLength(); k++) {
                            elems[j++] = arr.getElement(k);
                        }
                    } else {
                        elems[j++] = operands[i];
                    }
                }
                operands = elems;
            }
        }

        /**
         * Call once per planner: the counters are reset, but chunks keeps whatever an earlier call
         * added.
         */
        public final boolean plan()
        {
            chunkCount = 0;
            pendingBytes = 0;
            byteGroups = 0;
            wordCount = 0;
            NativeInt count = new NativeInt();
            chunks.add(count);
            int length = operands.length;

            for (index = 0; index < operands.length; index++) {
                boolean supported;
                int typeCode = lookupTypeId(operands[index], typeCodes);
                switch (typeCode) {
                    case -2: {
                        // consecutive bit fields are emitted once, byte by byte
                        while ((index + 1 < length) && (operands[index + 1] instanceof StructureType)) {
                            index++;
                        }
                        // Only the last bit field of a run is converted to bytes, one tag-7 chunk
                        // per byte. Example: 3 bytes with 6 already pending reach 9, which closes
                        // one group and leaves 1 pending.
                        byte[] bytes = Parameter.toBytes(((StructureType) operands[index]).getArray());
                        for (int j = 0; j < bytes.length; j++) {
                            chunks.add(new NativeInt(7));
                            if (!skipElements) {
                                chunks.add(new ByteParameter(bytes[j]));
                            }
                            chunkCount++;
                        }
                        if (bytes.length + pendingBytes >= 8) {
                            byteGroups++;
                            pendingBytes = bytes.length + pendingBytes - 8;
                        }
                        supported = true;
                        break;
                    }
                    case -1:
                    case 0:
                    case 2:
                        // Codes -1, 0 and 2 need a fresh group: with bytes pending the member is
                        // rejected, otherwise it takes a whole group tagged 2.
                        supported = (pendingBytes == 0);
                        if (supported) {
                            byteGroups++;
                            chunks.add(new NativeInt(2));
                            if (!skipElements) {
                                chunks.add(operands[index]);
                            }
                            chunkCount++;
                        }
                        break;
                    case 1:
                    case 7:
                    case 8:
                        // Small members add their size to the pending group and keep their own
                        // code as tag. Example: 6 pending plus a 4-byte member gives 10, which the
                        // check after the switch rejects.
                        pendingBytes += operands[index].getSize();
                        chunks.add(new NativeInt(typeCode));
                        if (!skipElements) {
                            chunks.add(operands[index]);
                        }
                        chunkCount++;
                        supported = true;
                        break;
                    case 3: // float
                        // a special case is two consequent floats should be
                        // passed as a single 8-bytes value
                        if (index + 1 < length) {
                            int nextTypeCode = lookupTypeId(operands[index + 1], typeCodes);
                            if (nextTypeCode == 3) {
                                // A float pair first closes any partly filled group. Both floats
                                // then go into one 8-byte buffer, the first at 0 and the second at
                                // 4, and are sent as a single tag-4 NativeDouble counted as one
                                // word.
                                if (pendingBytes != 0) {
                                    pendingBytes = 0;
                                    byteGroups++;
                                }

                                chunks.add(new NativeInt(4));
                                if (!skipElements) {
                                    byte[] ba = new byte[8];
                                    operands[index].writeBytes(ba, 0);
                                    operands[index + 1].writeBytes(ba, 4);
                                    NativeDouble packed = new NativeDouble();
                                    packed.readBytes(ba, 0);
                                    chunks.add(packed);
                                }
                                index++;
                                wordCount++;
                                chunkCount++;
                                supported = true;
                                break;
                            }
                            // pendingBytes is always below 8 at this point, because 8 is reset and
                            // anything above fails after each member. So a float directly followed
                            // by a code-4 member always fails the plan.
                            if ((pendingBytes < 8) && (nextTypeCode == 4)) {
                                supported = false;
                                break;
                            }
                        }
                        // A float joins a group holding 1 to 4 bytes and is tagged 1 there; for
                        // example, 2 pending plus a 4-byte float leave 6. With nothing pending, or
                        // 5 to 7 bytes pending, the open group is closed and the float takes its
                        // own word tagged 3.
                        if ((pendingBytes > 0) && (pendingBytes <= 4)) {
                            pendingBytes += operands[index].getSize();
                            chunks.add(new NativeInt(1));
                            if (!skipElements) {
                                chunks.add(operands[index]);
                            }
                        } else {
                            byteGroups += (pendingBytes > 0) ? 1 : 0;
                            pendingBytes = 0;
                            wordCount++;
                            chunks.add(new NativeInt(typeCode));
                            if (!skipElements) {
                                chunks.add(operands[index]);
                            }
                        }
                        chunkCount++;
                        supported = true;
                        break;
                    case 4:
                        supported = (pendingBytes == 0);
                        if (supported) {
                            chunks.add(new NativeInt(typeCode));
                            if (!skipElements) {
                                chunks.add(operands[index]);
                            }
                            wordCount++;
                            chunkCount++;
                        }
                        break;
                    default:
                        supported = false;
                        break;
                }

                // With limit 2, a member coded 4 followed by two coded 2 fails on the third, since
                // groups plus words reach 3.
                if (!supported || (pendingBytes > 8)) {
                    return false;
                }
                if (pendingBytes == 8) {
                    byteGroups++;
                    pendingBytes = 0;
                }
                if (byteGroups + wordCount > limit) {
                    return false;
                }
            }

            count.setValue(chunkCount);
            if (pendingBytes > 0) {
                byteGroups++;
                pendingBytes = 0;
            }
            return true;
        }
    }

    private static abstract class LayoutPlanner
    {
        /**
         * A NativeInt count comes first, then a tag NativeInt before each value; when skipElements
         * is set the values are left out.
         */
        protected List chunks;
        /**
         * byteGroups counts 8-byte groups of integer data and wordCount counts floating-point
         * words; BitLayoutPlanner compares their sum with limit.
         */
        protected int byteGroups;
        protected int wordCount;
        protected Parameter[] operands;
        protected int limit;
        protected boolean skipElements;

        protected LayoutPlanner(Parameter[] operands, int limit, boolean countOnly)
        {
            this.chunks = new LinkedList();
            this.byteGroups = 0;
            this.wordCount = 0;
            this.operands = operands;
            this.limit = limit;
            this.skipElements = countOnly;
        }

        public final List getChunks()
        {
            return chunks;
        }

        public final int getByteGroups()
        {
            return byteGroups;
        }

        public final int getWordCount()
        {
            return wordCount;
        }
    }
}
