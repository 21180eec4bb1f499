/*
 * Turns Parameter arrays into flat lists of type codes and values for the native call layer, and
 * gives small aggregates a classification code. A static block builds classSizes, which is a copy
 * of the inherited TYPE_CODES with its own codes for the classes listed there, and both
 * classifiers look codes up in it. StructureClassifier walks a structure's members and packs them
 * into at most two eightbytes, counted as int or SSE; ArrayClassifier does the same for a
 * CompositeParameter's current element. encodeParameters and getClassificationCode try the
 * all-integral and all-floating 16-byte cases first, then a classifier, and fall back when
 * classification fails.
 */
package com.jniwrapper;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class FfiTypeMapper extends TypeCodes {
    /**
     * Holds every TYPE_CODES entry plus the puts made in the static block. allIntegral and
     * allFloating look codes up in TYPE_CODES instead, so classes overridden here are judged by
     * their TYPE_CODES code there.
     */
    protected static final Map classSizes = new HashMap();

    /**
     * Each Class field caches the result of loadClass on first use, so later uses skip
     * Class.forName.
     */
    private static Class pointerValueClass;
    private static Class bitFieldClass;
    private static Class charValueClass;
    private static Class byteParameterClass;
    private static Class unsignedByteClass;
    private static Class int16Class;
    private static Class unsignedShortParameterClass;
    private static Class wideCharClass;
    private static Class nativeLongClass;
    private static Class nativeUnsignedShortClass;
    static Class floatingPointParameterClass;
    static Class memoryValueClass;

    static {
        // PointerValue is put into TYPE_CODES before the copy, so it has code 2 in both maps;
        // every put after putAll changes classSizes only.
        Integer voidSize = new Integer(2);
        TYPE_CODES.put(pointerValueClass == null ? (pointerValueClass = loadClass("com.jniwrapper.PointerValue")) : pointerValueClass, voidSize);
        classSizes.putAll(TYPE_CODES);

        Integer longSize = new Integer(-2);
        // BitField members get -2, which StructureClassifier handles by emitting the raw bytes of
        // their memory.
        classSizes.put(bitFieldClass == null ? (bitFieldClass = loadClass("com.jniwrapper.BitField")) : bitFieldClass, longSize);
        
        Integer charSize = new Integer(7);
        // These three classes share code 7 in classSizes.
        classSizes.put(charValueClass == null ? (charValueClass = loadClass("com.jniwrapper.CharValue")) : charValueClass, charSize);
        classSizes.put(byteParameterClass == null ? (byteParameterClass = loadClass("com.jniwrapper.ByteParameter")) : byteParameterClass, charSize);
        classSizes.put(unsignedByteClass == null ? (unsignedByteClass = loadClass("com.jniwrapper.UnsignedByte")) : unsignedByteClass, charSize);

        Integer longLongSize = new Integer(8);
        // These five classes share code 8 in classSizes, which both classifiers handle in the same
        // branch as codes 1 and 7.
        classSizes.put(int16Class == null ? (int16Class = loadClass("com.jniwrapper.Int16")) : int16Class, longLongSize);
        classSizes.put(unsignedShortParameterClass == null ? (unsignedShortParameterClass = loadClass("com.jniwrapper.UnsignedShortParameter")) : unsignedShortParameterClass, longLongSize);
        classSizes.put(wideCharClass == null ? (wideCharClass = loadClass("com.jniwrapper.WideChar")) : wideCharClass, longLongSize);
        classSizes.put(nativeLongClass == null ? (nativeLongClass = loadClass("com.jniwrapper.NativeLong")) : nativeLongClass, longLongSize);
        classSizes.put(nativeUnsignedShortClass == null ? (nativeUnsignedShortClass = loadClass("com.jniwrapper.NativeUnsignedShort")) : nativeUnsignedShortClass, longLongSize);
    }

    /**
     * Holds the state of one classification run: the members to walk, the output items, and
     * running counts of int and SSE eightbytes. classify fills items, and getClassificationCode
     * reads it back by position.
     */
    private abstract static class ClassifierBase {
        protected Parameter[] params;
        /**
         * Output sequence of Int32 type codes, each followed by its value unless typeOnly is set.
         */
        protected List items = new LinkedList();
        /**
         * StructureClassifier fails as soon as intEightbytes + sseEightbytes exceeds this value.
         */
        protected int maxEightbytes;
        protected int intEightbytes = 0;
        protected int sseEightbytes = 0;
        /**
         * When true, items carries codes only and no member values.
         */
        protected boolean typeOnly;

        protected ClassifierBase(Parameter[] params, int maxEightbyte, boolean typeOnly) {
            this.params = params;
            maxEightbytes = maxEightbyte;
            this.typeOnly = typeOnly;
        }

        public final List getItems() {
            return items;
        }

        public final int getIntEightbytes() {
            return intEightbytes;
        }

        public final int getSseEightbytes() {
            return sseEightbytes;
        }
    }

    /**
     * Classifies a Structure's members by tracking pendingBytes, the scalar bytes still waiting to
     * fill the current int eightbyte.
     */
    private static final class StructureClassifier
            extends ClassifierBase {
        /**
         * Loop cursor, moved one extra step when a member is merged with the next.
         */
        private int index;
        private int pendingBytes;
        /**
         * Number of code/value entries emitted; written into the leading Int32 when classify
         * succeeds.
         */
        private int itemCount;
        /**
         * When set, a code-3 member followed by a code 1, 7 or 8 member fails instead of being
         * packed. getClassificationCode sets it and encodeParameters does not.
         */
        private boolean finalPass = false;

        public final void setFinalPass(boolean active) {
            finalPass = active;
        }

        public StructureClassifier(Structure structure, int maxEightbytes, boolean typeOnly) {
            // Array members are flattened one level so that each element is classified on its own.
            // For example, members {a, array of 3} count 4 > 2 and become {a, e0, e1, e2}. When
            // the element total does not exceed the member count, for example when every array has
            // one element, the members stay as given.
            super(structure.getMembers(), 2, typeOnly);
            int totalSize = 0;
            for (int i = 0; i < params.length; i++) {
                if (params[i] instanceof ArrayParameter) {
                    totalSize += ((ArrayParameter) params[i]).getElementCount();
                } else {
                    totalSize++;
                }
            }
            if (totalSize > params.length) {
                Parameter[] newParams = new Parameter[totalSize];
                int k = 0;
                for (int i = 0; i < params.length; i++) {
                    if (params[i] instanceof ArrayParameter) {
                        ArrayParameter ap = (ArrayParameter) params[i];
                        for (int j = 0; j < ap.getElementCount(); j++) {
                            // getElement returns a fresh clone read from the array's memory, so
                            // the flattened entries are copies.
                            newParams[k++] = ap.getElement(j);
                        }
                    } else {
                        newParams[k++] = params[i];
                    }
                }
                params = newParams;
            }
        }

        /**
         * Returns true when every member fits the packing rules and the eightbyte limit. On
         * success, items is [itemCount, code, value, code, value, ...] and any trailing partial
         * int eightbyte has been counted.
         */
        public final boolean classify() {
            itemCount = 0;
            pendingBytes = 0;
            intEightbytes = 0;
            sseEightbytes = 0;

            // Placeholder for the item count, kept first so that its value can be set after the
            // loop.
            Int32 intCount = new Int32();
            items.add(intCount);

            for (index = 0; index < params.length; ++index) {
                boolean doRecover;
                int paramsLength = params.length;
                // Any case that cannot place the member clears doRecover, which ends
                // classification with false.
                int code = findTypeCode(params[index], classSizes);
                doRecover = true;
                switch (code) {
                    case -2:
                        // A run of consecutive BitField members is consumed in one step, and the bytes
                        // emitted come from the last member of the run.
                        while (index+1 < paramsLength && params[index+1] instanceof BitField) {
                            index++;
                        }
                        // Each byte of the last bit field's backing memory becomes a code-7
                        // ByteParameter item.
                        ArrayParameter mem = ((BitField) params[index]).getMemory();
                        byte[] b = Parameter.toBytes(mem);
                        int count = b.length;
                        for (int i = 0; i < count; i++) {
                            items.add(new Int32(7));
                            if (! typeOnly) items.add(new ByteParameter(b[i]));
                            itemCount++;
                        }
                        // When these bytes fill the current int eightbyte, it is closed and the
                        // excess is carried. For example, 6 pending plus 4 bytes gives one more
                        // int eightbyte and leaves 2 pending.
                        if (count + pendingBytes >= 8) {
                            intEightbytes++;
                            pendingBytes = count + pendingBytes - 8;
                        }
                        break;
                    case 1:
                    case 7:
                    case 8:
                        // Merges only at the start of a fresh eightbyte and only when the next
                        // member has code 3. The current value goes to byte 0 and the next one to
                        // byte 4 of an 8-byte buffer, which is emitted as one code-2 LongArrayType
                        // but counted as an SSE eightbyte.
                        if (pendingBytes == 0
                                && (index+1 < paramsLength) && pendingBytes < 8 && (findTypeCode(params[index + 1], classSizes) == 3)
                                ) {
                            // pack this value and the next one into a single eightbyte
                            items.add(new Int32(2));
                            if (! typeOnly) {
                                byte[] data = new byte[8];
                                params[index].writeTo(data, 0);
                                params[index + 1].writeTo(data, 4);
                                LongArrayType lat = new LongArrayType();

                                lat.readFrom(data, 0);
                                items.add(lat);
                            }
                            // Skips the member that was merged.
                            index++;
                            sseEightbytes++;
                            itemCount++;
                            break;
                        }

                        // Otherwise the value accumulates in the current int eightbyte under its
                        // own code.
                        pendingBytes += params[index].getSize();
                        items.add(new Int32(code));
                        if (! typeOnly) items.add(params[index]);
                        itemCount++;
                        break;
                    case -1:
                    case 0:
                    case 2:
                        // Codes -1, 0 and 2 need a whole int eightbyte of their own, so they fail
                        // while bytes are pending.
                        if (pendingBytes != 0) {
                            doRecover = false;
                            break;
                        }
                        intEightbytes++;
                        items.add(new Int32(2));
                        if (! typeOnly) items.add(params[index]);
                        itemCount++;
                        break;
                    case 3:
                        // A code-3 member that is not last looks at the next member to decide how
                        // the two are paired.
                        if ((index+1) < paramsLength) {
                            switch (code = findTypeCode(params[index + 1], classSizes)) {
                                case 3:
                                    // Any pending int bytes are closed as one int eightbyte before
                                    // the pair starts a new one.
                                    if (pendingBytes != 0) {
                                        pendingBytes = 0;
                                        intEightbytes++;
                                    }
                                    // Two code-3 values are laid out at bytes 0 and 4 and read
                                    // back as one CDouble under code 4.
                                    items.add(new Int32(4));
                                    if (! typeOnly) {
                                        byte[] data = new byte[8];

                                        params[index].writeTo(data, 0);
                                        params[index + 1].writeTo(data, 4);

                                        CDouble dbl = new CDouble();

                                        dbl.readFrom(data, 0);
                                        items.add(dbl);
                                    }

                                    index++;
                                    sseEightbytes++;
                                    itemCount++;
                                    break;

                                case 1:
                                case 7:
                                case 8:
                                    // In the final pass this mixed pairing is refused, so
                                    // getClassificationCode returns 0 for such a structure.
                                    if (finalPass) {
                                        doRecover = false;
                                        break;
                                    }
                                    if (pendingBytes != 0) {
                                        pendingBytes = 0;
                                        intEightbytes++;
                                    }
                                    // pack this value and the next one into a single eightbyte
                                    items.add(new Int32(2));
                                    if (! typeOnly) {
                                        byte[] data = new byte[8];

                                        params[index].writeTo(data, 0);
                                        params[index + 1].writeTo(data, 4);

                                        LongArrayType lat = new LongArrayType();
                                        lat.readFrom(data, 0);
                                        items.add(lat);
                                    }
                                    index++;
                                    sseEightbytes++;
                                    itemCount++;
                                    break;                 

                                // A code-3 member cannot pair with a following member of any other
                                // code.
                                default:
                                    doRecover = false;
                                    break;
                            }
                        } else {
                            // A trailing code-3 member shares the pending int eightbyte, under
                            // code 1, only when 1 to 4 bytes are pending. Otherwise it closes any
                            // pending bytes and takes an SSE eightbyte under code 3. For example,
                            // 4 pending bytes plus a 4-byte member reach 8 and are closed by the
                            // check after the switch.
                            if ((pendingBytes <= 0) || (pendingBytes > 4)) {
                                intEightbytes += (pendingBytes > 0) ? 1 : 0;
                                pendingBytes = 0;
                                sseEightbytes++;

                                items.add(new Int32(code));
                                if (! typeOnly) items.add(params[index]);
                            } else {
                                pendingBytes += params[index].getSize();
                                items.add(new Int32(1));
                                if (! typeOnly) items.add(params[index]);
                            }
                            itemCount++;
                        }
                        break;
                    case 4:
                        // Code 4 takes a whole SSE eightbyte, so it fails while int bytes are
                        // pending.
                        if (pendingBytes != 0) {
                            doRecover = false;
                            break;
                        }
                        items.add(new Int32(code));
                        if (! typeOnly) items.add(params[index]);
                        sseEightbytes++;
                        itemCount++;                        
                        break;
                    default:
                        doRecover = false;
                }
                // After each member: more than 8 pending bytes fails, exactly 8 closes an int
                // eightbyte, and the total may not exceed maxEightbytes.
                if (! doRecover || pendingBytes > 8) {
                    return false;
                }
                if (pendingBytes == 8) {
                    intEightbytes++;
                    pendingBytes = 0;
                }
                if (intEightbytes + sseEightbytes > maxEightbytes) {
                    return false;
                }
            }

            // The count excludes this leading Int32 and counts each merged pair as one entry.
            intCount.setValue(itemCount);

            // Leftover bytes still count as a full int eightbyte.
            if (pendingBytes > 0) {
                intEightbytes++;
                pendingBytes = 0;
            }

            return true;
        }
    }

    /**
     * Classifies a CompositeParameter by its current element. The output is a header with a count
     * (val) and a single type code (tc), followed by the element.
     */
    private static final class ArrayClassifier extends ClassifierBase {
        private Parameter element;

        public ArrayClassifier(CompositeParameter parameter, int maxEightbytes, boolean typeOnly) {
            super(parameter.getMembers(), 2, typeOnly);
            element = parameter.getCurrent();
        }

        /**
         * Returns false when a member's code maps to -1, or when the current array's element type
         * is neither FloatingPointParameter nor MemoryValue.
         */
        public final boolean classify() {
            Int32 val = new Int32(1);
            Int32 tc = new Int32(2);
            items.add(val);
            items.add(tc);
            if (! typeOnly) {
                items.add(element);
            }

            // tc ends as the code of the last member that set it.
            for (int i = 0; i < params.length; i++) {
                int code;
                if (params[i] instanceof ArrayParameter) {
                    code = 5;
                } else {
                    // Non-array codes are reduced to 3 or 4 as they are, 2 for the integer-like
                    // group, or -1 to fail.
                    switch (code = findTypeCode(params[i], classSizes)) {
                        case 3:
                        case 4:
                            break;
                        case -1:
                        case 0:
                        case 1:
                        case 2:
                        case 7:
                        case 8:
                            code = 2;
                            break;
                        default:
                            code = -1;
                    }
                }
                if (code == -1) {
                    return false;
                }
                if (code == 3 || code == 4) {
                    // Floating members count only while no int eightbyte has been seen, so once an
                    // int member has appeared it keeps the header code.
                    if (intEightbytes == 0) {
                        tc.setValue(code);
                        sseEightbytes++;
                    }
                } else if (code == 5) {
                    // Array members other than the current element add nothing.
                    if (params[i] == element) {
                        int elementCode = findTypeCode(
                                ((ArrayParameter) params[i]).getElement(0),
                                classSizes);

                        int byteSize = params[i].getSize();
                        // Arrays larger than 8 bytes are expanded. val becomes the element count,
                        // and the single element item is replaced by element 0 plus a code/value
                        // pair for each further element. For example, 4 four-byte elements give 16
                        // > 8, val 4 and three extra pairs.
                        if (byteSize > 8) {
                            int count = ((ArrayParameter) params[i]).getElementCount();
                            val.setValue(count);

                            if (! typeOnly) {
                                items.remove(element);
                                items.add(((ArrayParameter) params[i]).getElement(0));
                            }

                            for (int j = 1; j < count; j++) {
                                items.add(new Int32(elementCode));
                                if (! typeOnly) items.add(((ArrayParameter) params[i]).getElement(j));
                            }
                        }

                        Class elementClass = ((ArrayParameter) params[i]).getElementClass();
                        // Floating element arrays add one SSE eightbyte only if no int eightbyte
                        // exists, plus a second one when over 8 bytes. MemoryValue arrays always
                        // add one int eightbyte, plus a second one when over 8 bytes.
                        if ((floatingPointParameterClass == null ? (floatingPointParameterClass = loadClass("com.jniwrapper.FloatingPointParameter")) : floatingPointParameterClass).isAssignableFrom(elementClass)) {
                            if (intEightbytes == 0) {
                                tc.setValue(elementCode);
                                sseEightbytes++;
                            }
                            if (byteSize > 8) {
                                sseEightbytes++;
                            }
                        } else if ((memoryValueClass == null ? (memoryValueClass = loadClass("com.jniwrapper.MemoryValue")) : memoryValueClass).isAssignableFrom(elementClass)) {
                            tc.setValue(elementCode);
                            intEightbytes++;
                            if (byteSize > 8) {
                                intEightbytes++;
                            }
                        } else {
                            return false;
                        }
                    }
                } else {
                    tc.setValue(code);
                    intEightbytes++;
                }
            }
            return true;
        }
    }

    /**
     * True when every leaf reached through nested Structure members and ArrayParameter elements
     * has a TYPE_CODES code other than -1, 3 or 4. Empty structures and arrays pass.
     */
    private static boolean allIntegral(Parameter[] pp) {
        int tmp;
        for (int i = 0; i < pp.length; i++) {
            if (pp[i] instanceof Structure) {
                if (!allIntegral(((Structure)pp[i]).getMembers())) return(false);
            } else {
                if (pp[i] instanceof ArrayParameter) {
                    if (!allIntegral(((ArrayParameter)pp[i]).getElements())) return(false);
                } else {
                    if ((tmp = findTypeCode(pp[i], TYPE_CODES)) == -1 || tmp == 3 || tmp == 4) return(false);
                }
            }
        }
        return(true);
    }
    /**
     * True when every leaf, found by the same recursion, has TYPE_CODES code 3 or 4. An aggregate
     * with no leaves passes.
     */
    private static boolean allFloating(Parameter[] pp) {
        int tmp;
        for (int i = 0; i < pp.length; i++) {
            if (pp[i] instanceof Structure) {
                if (!allFloating(((Structure)pp[i]).getMembers())) return(false);
            } else {
                if (pp[i] instanceof ArrayParameter) {
                    if (!allFloating(((ArrayParameter)pp[i]).getElements())) return(false);
                } else {
                    if ((tmp = findTypeCode(pp[i], TYPE_CODES)) != 3 && tmp != 4) return(false);
                }
            }
        }
        return(true);
    }

    /**
     * Returns a code for a Structure or other CompositeParameter of 1 to 16 bytes. It returns 0
     * for null, for other sizes, for other types, or when classification fails. Codes are built as
     * 8 OR a flag: 8|128 = 136, 8|64 = 72, 8|4 = 12 and 8|1 = 9, with 24 and 40 for mixed int and
     * SSE content.
     */
    static int getClassificationCode(Parameter p) {
        int i, s;

        // A null parameter is treated as size 0.
        s = p == null ? 0 : p.getSize();
        if (s <= 0 || s > 16) {
            return 0;
        }
        if (p instanceof Structure) {
            // 16-byte structures made wholly of integral leaves, or wholly of floating leaves,
            // skip the classifier.
            if (s == 16 && allIntegral(((Structure)p).getMembers())) return(136);
            if (s == 16 && allFloating(((Structure)p).getMembers())) return(72);
            // finalPass makes any pairing of code 3 with 1, 7 or 8 fail, which leads to 0 here.
            StructureClassifier classifier = new StructureClassifier((Structure) p, 2, false);
            classifier.setFinalPass(true);
            if (classifier.classify()) {
                i = classifier.getIntEightbytes();
                s = classifier.getSseEightbytes();

                if (i > 0 && s > 0) {
                    // Item 1 is the first emitted type code, after the count at item 0. A leading
                    // code 4 picks 24; anything else picks 40.
                    Int32 tc = (Int32) classifier.getItems().get(1);
                    long L = tc.getValue();
                    if (L == 4L) {
                        return 24;
                    } else {
                        return 40;
                    }
                } else if (s > 0) {
                    // Only SSE: two eightbytes give 8|64 = 72, and one gives 8|1 = 9.
                    return (int) (8 | (s == 2 ? 64L : 1L));
                } else {
                    if (i > 0) {
                        // Only int: two eightbytes give 8|128 = 136, and one gives 8|4 = 12.
                        return (int) (8 | (i == 2 ? 128L : 4L));
                    }
                }
                // Reached when neither counter was raised.
                return 8;
            }
        } else if (p instanceof CompositeParameter) {
            ArrayClassifier classifier = new ArrayClassifier((CompositeParameter) p, 2, false);
            if (classifier.classify()) {
                i = classifier.getIntEightbytes();
                s = classifier.getSseEightbytes();

                // Over 8 bytes: two int eightbytes give 136, two SSE give 72, and otherwise the
                // result is 40 with any int eightbyte or 24 without. Up to 8 bytes, the result is
                // 12 with an int eightbyte and 9 without.
                if (p.getSize() > 8) {
                    if (i > 1) {
                        return 136;
                    } else if (s > 1) {
                        return 72;
                    } else {
                        return (i > 0) ? 40 : 24;
                    }
                } else {
                    return i > 0 ? 12 : 9;
                }
            }
        }
        return 0;
    }

    /**
     * Builds the flat list sent to native code: an UnsignedInt parameter count, then for each
     * parameter either [code, value], or for a code-5 aggregate [6, classifier items] when
     * classification succeeds, else [5, size, value]. A null array yields only a zero count.
     */
    static Parameter[] encodeParameters(Parameter[] pp) {
        List list = new LinkedList();
        int count = 0;

        if (pp == null) {
            count = 0;
            list.add(new UnsignedInt(count));
        } else {
            count = pp.length;
            list.add(new UnsignedInt(count));

            for (int i = 0; i < count; i++) {
                Parameter p = pp[i];
                int paramTypeCode = getTypeCode(p);
                if (paramTypeCode == 5) {
                    List itemList = null;
                    int byteSize = p == null ? 0 : p.getSize();
                    // Only aggregates of 1 to 16 bytes in whole 4-byte steps are classified. For
                    // example, a 10-byte structure falls back to [5, 10, p].
                    if (byteSize > 0 && byteSize <= 16 && byteSize % 4 == 0) {
                        if (p instanceof Structure) {
                            // A 16-byte all-integral structure is sent as two 8-byte halves: an
                            // item count of 2, then code 2 with bytes 0-7 and code 2 with bytes
                            // 8-15. This matches the [count, code, value, ...] layout that
                            // StructureClassifier produces.
                            if (byteSize == 16 && allIntegral(((Structure)p).getMembers())) {
                                byte[] def = p.toBytes(p);
                                LongArrayType lsao = new LongArrayType(), lsa1 = new LongArrayType();
                                lsao.readFrom(def, 0); lsa1.readFrom(def, 8);
                                itemList = new LinkedList();
                                itemList.add(new Int32(2)); itemList.add(new Int32(2)); itemList.add(lsao);
                                itemList.add(new Int32(2)); itemList.add(lsa1);
                            } else if (byteSize == 16 && allFloating(((Structure)p).getMembers())) {
                                byte[] def = p.toBytes(p);
                                LongArrayType lsao = new LongArrayType(), lsa1 = new LongArrayType();
                                lsao.readFrom(def, 0); lsa1.readFrom(def, 8);
                                itemList = new LinkedList();
                                itemList.add(new Int32(2)); itemList.add(new Int32(4)); itemList.add(lsao);
                                itemList.add(new Int32(4)); itemList.add(lsa1);

                    } else {
                                // Other structures use StructureClassifier without finalPass, so a
                                // code-3 member followed by a code 1, 7 or 8 member is packed
                                // rather than refused.
                                StructureClassifier classifier = new StructureClassifier((Structure) p, 2, false);
                                if (classifier.classify()) {
                        itemList = classifier.getItems();
                    }
                }
                        } else if (p instanceof CompositeParameter) {
                            // ArrayClassifier items start with the count and the type code,
                            // followed by the element entries.
                            ArrayClassifier classifier = new ArrayClassifier((CompositeParameter) p, 2, false);
                            if (classifier.classify()) {
                            itemList = classifier.getItems();
                        }
                    }
                    }
                    // 6 tags a classified aggregate; the fallback writes 5, the byte size and then
                    // the parameter itself.
                    if (itemList != null) {
                        list.add(new UnsignedInt(6L));
                        list.addAll(itemList);
                    } else {
                        // From here paramTypeCode holds the byte size, not a type code.
                        paramTypeCode = p.getSize();
                        list.add(new UnsignedInt(5));
                        list.add(new UnsignedInt(paramTypeCode));
                        list.add(p);
                    }
                } else {
                    // Non-aggregate parameters are sent as their type code followed by the
                    // parameter.
                    list.add(new UnsignedInt(paramTypeCode));
                    list.add(p);
                }
            }
        }
        Parameter[] params = new Parameter[list.size()];
        list.toArray(params);
        return params;
    }

    /**
     * Loads a class by name and rethrows a missing class as NoClassDefFoundError, so static
     * initializers and field caches need no checked exception.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
