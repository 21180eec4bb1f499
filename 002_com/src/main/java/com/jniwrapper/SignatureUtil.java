/*
 * Works out how a parameter, above all a Structure or Union of at most 16 bytes, splits into
 * primary slots (integral data) and secondary slots (type codes 3 and 4). It also encodes call
 * parameters into the flat item lists the native side reads. getTypeCode2 turns a layout's slot
 * counts into a bit code. encodeParameters emits a count and then a type code and object per
 * parameter, and it replaces a code-5 parameter with layout items when a layout succeeds.
 * StructLayout and ArrayLayout do the member walk using typeCodeMap, while 16-byte structures that
 * are all integral or all floating skip the walk and get fixed two-slot answers.
 */
package com.jniwrapper;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The intent of this class to implement signature building and native format encoding.
 */
final class SignatureUtil extends ParameterTypes {
    /**
     * Lazily filled, package-visible Class caches; ArrayLayout uses these two to sort array
     * element classes into secondary or primary slots.
     */
    static Class floatingPointParamClass;
    static Class abstractLongValueClass;

    /**
     * Lazily filled caches for the classes that the static block registers with member-only codes.
     */
    private static Class nativeLongValueClass;
    private static Class bitFieldClass;
    private static Class charParameterClass;
    private static Class byteParamClass;
    private static Class byteValueClass;
    private static Class nativeLongClass;
    private static Class pointerTypeClass;
    private static Class wideCharClass;
    private static Class int16Class;
    private static Class unsignedShortParamClass;
    /**
     * This is typeCodes plus codes used only when laying out structure members: BitField gets -2, CharParameter and
     * two others get 7, and five classes get 8.
     */
    protected final static Map typeCodeMap = new HashMap();

    static {
        // NativeLongValue goes into the shared typeCodes with code 2 before the copy, so both maps
        // carry it.
        typeCodes.put(nativeLongValueClass == null ? (nativeLongValueClass = loadClass("com.jniwrapper.NativeLongValue")) : nativeLongValueClass, new Integer(2));
        // putAll takes a snapshot, so entries added to typeCodes later do not appear in
        // typeCodeMap; the member-only codes below exist only in typeCodeMap.
        typeCodeMap.putAll(typeCodes);

        typeCodeMap.put(bitFieldClass == null ? (bitFieldClass = loadClass("com.jniwrapper.BitField")) : bitFieldClass, new Integer(-2));
        typeCodeMap.put(charParameterClass == null ? (charParameterClass = loadClass("com.jniwrapper.CharParameter")) : charParameterClass, new Integer(7));
        typeCodeMap.put(byteParamClass == null ? (byteParamClass = loadClass("com.jniwrapper.ByteParam")) : byteParamClass, new Integer(7));
        typeCodeMap.put(byteValueClass == null ? (byteValueClass = loadClass("com.jniwrapper.ByteValue")) : byteValueClass, new Integer(7));
        typeCodeMap.put(nativeLongClass == null ? (nativeLongClass = loadClass("com.jniwrapper.NativeLong")) : nativeLongClass, new Integer(8));
        typeCodeMap.put(pointerTypeClass == null ? (pointerTypeClass = loadClass("com.jniwrapper.PointerType")) : pointerTypeClass, new Integer(8));
        typeCodeMap.put(wideCharClass == null ? (wideCharClass = loadClass("com.jniwrapper.WideChar")) : wideCharClass, new Integer(8));
        typeCodeMap.put(int16Class == null ? (int16Class = loadClass("com.jniwrapper.Int16")) : int16Class, new Integer(8));
        typeCodeMap.put(unsignedShortParamClass == null ? (unsignedShortParamClass = loadClass("com.jniwrapper.UnsignedShortParam")) : unsignedShortParamClass, new Integer(8));
    }

    /**
     * Recurses through nested Structure members and ArrayValue elements and checks each leaf
     * against typeCodes, not typeCodeMap. A leaf of code -1, 3 or 4 makes the answer false, and an
     * empty member array counts as integral.
     */
    private static boolean isIntegralOnly(NativeObject[] params) {
        for (int i = 0; i < params.length; i++) {
            if (params[i] instanceof Structure) {
                if (!isIntegralOnly(((Structure) params[i]).getMembers()))
                    return false;
            }
            else if (params[i] instanceof ArrayValue) {
                if (!isIntegralOnly(((ArrayValue) params[i]).getElements()))
                    return false;
            }
            else {
                int typeCode = resolveType(params[i], typeCodes);
                if (typeCode == -1 || typeCode == 3 || typeCode == 4)
                    return false;
            }
        }
        return true;
    }

    /**
     * Uses the same recursion as isIntegralOnly, but every leaf must resolve to 3 or 4; an empty
     * member array also gives true.
     */
    private static boolean isFloatingOnly(NativeObject[] params) {
        for (int i = 0; i < params.length; i++) {
            if (params[i] instanceof Structure) {
                if (!isFloatingOnly(((Structure) params[i]).getMembers()))
                    return false;
            }
            else if (params[i] instanceof ArrayValue) {
                if (!isFloatingOnly(((ArrayValue) params[i]).getElements()))
                    return false;
            }
            else {
                int typeCode = resolveType(params[i], typeCodes);
                if (typeCode != 3 && typeCode != 4)
                    return false;
            }
        }
        return true;
    }

    /**
     * Returns 0 for null, for size 0 or above 16, for types other than Structure and Union, and when
     * layout fails. Every nonzero result has bit 0x08 set.
     */
    static int getTypeCode2(NativeObject param) {
        int typeCode = 0;
        // A null param is given size 0, so it skips every check and the method returns 0.
        int size = (param == null) ? 0 : param.size();

        // Check if we could pass parameter in registers
        if (size > 0 && size <= 16) {
            if (param instanceof Structure) {
                // Check if we could pass data in registers
                if (size == 16 && isIntegralOnly(((Structure) param).getMembers())) {
                    // Sixteen integral bytes fill two primary slots, giving 0x88 without running a
                    // layout. The integral test runs first, so it wins whenever both tests would
                    // pass.
                    return 0x88;
                }
                else
                if (size == 16 && isFloatingOnly(((Structure) param).getMembers())) {
                    // Sixteen bytes whose leaves are all code 3 or 4 fill two secondary slots,
                    // giving 0x48.
                    return 0x48;
                }
                else {
                    // Layout structure fields
                    StructLayout layout = new StructLayout((Structure) param, 2, false);

                    // The layout fails when a member cannot start or join the current eight-byte
                    // word, when a word is filled past 8 bytes, or when more than two slots are
                    // needed.
                    if (!layout.computeLayout()) {
                        return 0;
                    }

                    int primaryCount = layout.getPrimaryCount();
                    int secondaryCount = layout.getSecondaryCount();

                    // Stays 0x08 alone when the layout used no slot at all.
                    typeCode = 0x08;
                    if (primaryCount > 0 && secondaryCount > 0) {
                        // Item 0 is the count placeholder, so item 1 is the code recorded for the
                        // first laid-out entry; a code of 4 gives 0x18, and any other code gives
                        // 0x28.
                        long fpCode = ((Int32) layout.getItems().get(1)).getValue();
                        typeCode = (0x08 | ((fpCode == 4) ? 0x10 : 0x20)); // Pass in primary and secondary registers
                    }
                    else if (secondaryCount > 0) { // Pass in floating point register
                        // One secondary slot gives 0x09, and two give 0x48.
                        typeCode = 0x08 | ((secondaryCount == 2) ? 0x40 : 0x01);
                    }
                    else if (primaryCount > 0) { // Pass in primary register
                        // One primary slot gives 0x0C, and two give 0x88. A lone 4-byte code-1
                        // member leaves a partial word that counts as primaryCount 1, hence 0x0C.
                        typeCode = 0x08 | ((primaryCount == 2) ? 0x80 : 0x04);
                    }
                }
            }
            else if (param instanceof Union) {
                // ArrayLayout never checks slot limits. It fails only on a member code outside its
                // switch, or on a selected array whose element class is neither FloatingPointParam
                // nor AbstractLongValue.
                ArrayLayout layout = new ArrayLayout((Union) param, 2, false);
                if (!layout.computeLayout()) {
                    return 0;
                }

                int primaryCount = layout.getPrimaryCount();
                int secondaryCount = layout.getSecondaryCount();

                // Determine element type
                typeCode = 0;
                // Above 8 bytes the checks run in order: more than one primary slot gives 0x88,
                // more than one secondary slot gives 0x48, any primary slot gives 0x28, and
                // anything else gives 0x18. A 12-byte union whose layout counted one primary and
                // one secondary slot gets 0x28.
                if (param.size() > 8) {
                    if (primaryCount > 1) {
                        typeCode = 0x88;
                    }
                    else if (secondaryCount > 1) {
                        typeCode = 0x48;
                    }
                    else if (primaryCount > 0) {
                        typeCode = 0x28;
                    }
                    else {
                        typeCode = 0x18;
                    }
                }
                else if (primaryCount > 0) {
                    // At 8 bytes or less, any primary slot gives 0x0C; otherwise the code is 0x09,
                    // even when no slot was counted.
                    typeCode = 0xC;
                }
                else {
                    typeCode = 0x9;
                }
            }
            else {
                // Any other type returns 0, even within 16 bytes.
                return 0;
            }
        }

        // A size of 0 or above 16 leaves the initial 0.
        return typeCode;
    }

    /**
     * Emits a count, then for each parameter its type code followed by the object. A code-5
     * parameter that is a Structure or Union of 1 to 16 bytes with a usable layout is written
     * instead as marker 6 plus its layout items, which begin with their own count. Any other
     * code-5 parameter keeps the array form of code, byte size and object.
     */
    static NativeObject[] encodeParameters(NativeObject[] params) {
        List items = new LinkedList();

        if (params == null) {
            // A null array encodes as a single zero count.
            items.add(new IntValue(0L));
        }
        else {
            int count = params.length;
            items.add(new IntValue(count));

            for (int i = 0; i < count; ++i) {
                NativeObject param = params[i];
                int typeCode = getTypeCode(param);
                if (typeCode != 5) {
                    items.add(new IntValue(typeCode));
                    items.add(param);
                }
                else {
                    List partialItems = null;
                    int size = (param == null) ? 0 : param.size();

                    // Check if parameter is passed on registers
                    if (size > 0 && size <= 16) {
                        // Layout structure fields
                        if (param instanceof Structure) {
                            // Special case for 16-byte structures of integral data
                            if (size == 16 && isIntegralOnly(((Structure) param).getMembers())) {
                                // toBytes gives the raw structure bytes, and each half is loaded
                                // into an eight-byte block from offset 0 or offset 8.
                                byte[] data = NativeObject.toBytes(param);

                                EightByteBlock first = new EightByteBlock();
                                first.readBytes(data, 0);

                                EightByteBlock second = new EightByteBlock();
                                second.readBytes(data, 8);

                                partialItems = new LinkedList();
                                // The first Int32 is the item count of 2, matching the leading
                                // count in the layout lists; each block then follows its own code,
                                // 0x02 for integral words.
                                partialItems.add(new Int32(0x02));
                                partialItems.add(new Int32(0x02));
                                partialItems.add(first);
                                partialItems.add(new Int32(0x02));
                                partialItems.add(second);
                            }
                                // Use special case for floating point fields only
                            else if (size == 16 && isFloatingOnly(((Structure) param).getMembers())) {
                                byte[] data = NativeObject.toBytes(param);

                                EightByteBlock first = new EightByteBlock();
                                first.readBytes(data, 0);

                                EightByteBlock second = new EightByteBlock();
                                second.readBytes(data, 8);

                                partialItems = new LinkedList();
                                partialItems.add(new Int32(0x02));
                                // Same shape as the integral case, but both blocks are tagged
                                // 0x04.
                                partialItems.add(new Int32(0x04));
                                partialItems.add(first);
                                partialItems.add(new Int32(0x04));
                                partialItems.add(second);
                            }
                                // Layout and encode other cases
                            else {
                                // Other structures use the member layout; if that layout fails,
                                // partialItems stays null and the array form below is used.
                                StructLayout layout = new StructLayout((Structure) param, 2, false);
                                if (layout.computeLayout()) {
                                    partialItems = layout.getItems();
                                }
                            }
                        }
                        else if (param instanceof Union) {
                            // A union whose layout fails also falls back to the array form.
                            ArrayLayout layout = new ArrayLayout((Union) param, 2, false);
                            if (layout.computeLayout()) {
                                partialItems = layout.getItems();
                            }
                        }
                    }

                    if (partialItems != null) {
                        // Marker 6 tells the reader that layout items follow instead of a size and
                        // an object. For example, a 16-byte integral structure emits 6, 2, 2,
                        // block, 2, block.
                        items.add(new IntValue(6L));
                        items.addAll(partialItems);
                    }
                    else {
                        // Encode as an array
                        int elementSize = param.size();

                        // The array form is code 5, then the byte size, then the object, so a
                        // 24-byte structure emits 5, 24, object.
                        items.add(new IntValue(typeCode));
                        items.add(new IntValue(elementSize));

                        items.add(param);
                    }
                }
            }
        }

        NativeObject[] result = new NativeObject[items.size()];
        items.toArray(result);
        return result;
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError with the same message, so the lazy
     * class lookups in static blocks and layouts need no try blocks.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Holds the state both layouts share: items is the output list that computeLayout appends to,
     * the two counters tally slots, and countOnly keeps the code Int32 entries but leaves out the
     * member objects. items is only ever appended to, so each layout object serves one
     * computeLayout call.
     */
    private static abstract class LayoutBase {
        protected List items;
        protected NativeObject[] params;
        protected int maxCount;
        protected int primaryCount;
        protected int secondaryCount;
        protected boolean countOnly;

        protected LayoutBase(NativeObject[] params, int maxCount, boolean countOnly) {
            items = new LinkedList();
            primaryCount = 0;
            secondaryCount = 0;
            this.params = params;
            this.maxCount = maxCount;
            this.countOnly = countOnly;
        }

        public final List getItems() {
            return items;
        }

        public final int getPrimaryCount() {
            return primaryCount;
        }

        public final int getSecondaryCount() {
            return secondaryCount;
        }
    }

    /**
     * Lays out structure members into eight-byte words. index is the member cursor, which the
     * switch cases advance past members they consume. itemCount counts entries for the leading
     * count. bitCount holds the bytes already placed in the current word and is compared with 8.
     * packing holds the structure's getSize2 and turns on padding when it is 4 or more.
     */
    private static final class StructLayout extends LayoutBase {
        private int index;
        private int itemCount;
        private int bitCount;
        private int packing;

        public StructLayout(Structure param, int maxCount, boolean countOnly) {
            // The base always receives a slot limit of 2.
            super(param.getMembers(), 2, countOnly);

            packing = param.getSize2();

            // Convert and expand Array value to parameters array
            int count = 0;
            // Counts members, with each ArrayValue counted by its element count: members a, b[3]
            // and c give 5, and params becomes a, b0, b1, b2, c.
            for (int i = 0; i < params.length; i++) {
                if (params[i] instanceof ArrayValue) {
                    count += ((ArrayValue) params[i]).getElementCount();
                }
                else {
                    ++count;
                }
            }

            // When no array adds elements, for example when every array has exactly one element,
            // the original members are kept, arrays included.
            if (count > params.length) {
                NativeObject[] newParams = new NativeObject[count];

                int index = 0;
                for (int i = 0; i < params.length; i++) {
                    if (params[i] instanceof ArrayValue) {
                        ArrayValue av = (ArrayValue) params[i];
                        for (int e = 0; e < av.getElementCount(); e++) {
                            newParams[index++] = av.getElement(e);
                        }
                    }
                    else {
                        newParams[index++] = params[i];
                    }
                }

                params = newParams;
            }
        }

        /**
         * Walks the members after a leading count item. For each entry it adds a code Int32 and,
         * unless countOnly is set, the member itself, while bitCount tracks the current word and
         * each full word adds a primary slot. The counters are reset but items is not. On success
         * the count item receives itemCount, and a partly filled last word counts as one more
         * primary slot.
         */
        public final boolean computeLayout() {
            // Reset counters
            itemCount = 0;
            bitCount = 0;
            primaryCount = 0;
            secondaryCount = 0;

            // Add data count item
            Int32 countParam = new Int32();
            // Placeholder at item 0 whose value is set only after the walk succeeds; getTypeCode2
            // relies on the first code sitting at item 1.
            items.add(countParam);

            // Process each structure member
            for (index = 0; index < params.length; ++index) {
                boolean result = false;

                // Obtain parameter type code
                int typeCode = resolveType(params[index], typeCodeMap);
                // The flattened member count, used for look-ahead.
                int count = params.length;

                switch (typeCode) {
                    case -2:
                        // Skip to the last of consecutive bit fields
                        while (index + 1 < count && params[index + 1] instanceof BitField) {
                            index++;
                        }

                        // Add storage unit to parameters list
                        BitField firstField = (BitField) params[index];
                        // Only the last field of the run is read; each byte of its getMemory
                        // storage becomes a 0x07 entry and counts as one item.
                        ArrayValue mem = firstField.getMemory();
                        byte[] data = NativeObject.toBytes(mem);

                        int length = data.length;
                        for (int i = 0; i < length; i++) {
                            items.add(new Int32(0x07));
                            if (!countOnly) {
                                items.add(new ByteParam(data[i]));
                            }
                            ++itemCount;
                        }

                        // Update bit count
                        bitCount += length;
                        // Only one word is closed here: a 4-byte unit on bitCount 4 gives 8, adds
                        // a primary slot and resets to 0, while anything still above 8 afterwards
                        // fails the check after the switch.
                        if (bitCount >= 8) {
                            ++primaryCount;
                            bitCount -= 8;
                        }
                        result = true;
                        break;
                    // Small members of codes 1, 7 and 8 share the current word and keep their own
                    // code.
                    case 1:
                    case 7:
                    case 8:
                        NativeObject param = params[index];
                        int bits = param.size();

                        // Pad the value when the next member can't share its word
                        if (packing >= 4 && bitCount + bits < 8 && index + 1 < count) {
                            // With packing of 4 or more, a member followed by anything other than
                            // code 1, 7 or 8 is widened to the next 4- or 8-byte mark and recorded
                            // as code 1. For example, bitCount 2 with a 1-byte member gives bits 4
                            // - 2 = 2 and bitCount 4, while bitCount 5 gives 8 - 5 = 3 and a full
                            // word.
                            int valueTypeCode = resolveType(params[index + 1], typeCodeMap);
                            if (valueTypeCode != 7 && valueTypeCode != 8 && valueTypeCode != 1) {
                                // Pad to four bytes or eight bytes
                                bits = (bitCount >= 4) ? 8 : 4;
                                bits -= bitCount;
                                typeCode = 1;
                            }
                        }

                        // Set new bit count
                        bitCount += bits;

                        items.add(new Int32(typeCode));
                        if (!countOnly) {
                            items.add(param);
                        }

                        ++itemCount;
                        result = true;
                        break;

                    // Word-sized members of codes -1, 0 and 2, all recorded as 0x02, are accepted
                    // only at a word boundary and take a whole primary slot. With bitCount above
                    // 0, result stays false and the layout fails.
                    case -1:
                    case 0:
                    case 2:
                        if (bitCount == 0) {
                            ++primaryCount;

                            items.add(new Int32(0x02));
                            if (!countOnly) {
                                items.add(params[index]);
                            }

                            ++itemCount;
                            result = true;
                        }
                        break;
                    // A code-4 member must also start a word, and it takes one secondary slot
                    // under its own code.
                    case 4:
                        if (bitCount == 0) {
                            items.add(new Int32(typeCode));
                            if (!countOnly) {
                                items.add(params[index]);
                            }

                            ++secondaryCount;
                            ++itemCount;
                            result = true;
                        }

                        break;
                    // Code 3 depends on the next member, so a lone trailing code-3 member goes
                    // straight to the fallback below.
                    case 3:
                        boolean processed = false;

                        // Check the next member
                        if (index + 1 < count) {
                            int valueTypeCode = resolveType(params[index + 1], typeCodeMap);

                            // Two consecutive code-3 members are written into one 8-byte buffer at
                            // offsets 0 and 4, read back as a NativeDouble and tagged 0x04, using
                            // one secondary slot. Any partly filled word is first closed as a
                            // primary slot.
                            if (valueTypeCode == 3) {
                                // Pad previous parameters to quad word
                                if (bitCount != 0) {
                                    bitCount = 0;
                                    ++primaryCount;
                                }

                                // Pack both values into one eight-byte block
                                items.add(new Int32(0x04));

                                if (!countOnly) {
                                    byte[] buff = new byte[8];

                                    params[index].writeBytes(buff, 0);
                                    params[index + 1].writeBytes(buff, 4);

                                    NativeDouble doubleValue = new NativeDouble();
                                    doubleValue.readBytes(buff, 0);

                                    items.add(doubleValue);
                                }

                                // Skips the partner that the pair has already consumed.
                                ++index;

                                ++secondaryCount;
                                ++itemCount;
                                processed = true;
                            }
                                // Accumulate parameter in current quad word
                            else if (bitCount < 8 && (valueTypeCode == 1 || valueTypeCode == 8)) {
                                // Before a code 1 or 8 member, with room left in the word, the
                                // code-3 member joins the current word as 0x01.
                                int size = params[index].size();
                                bitCount += size;

                                items.add(new Int32(0x01));
                                if (!countOnly) {
                                    items.add(params[index]);
                                }

                                ++itemCount;
                                processed = true;
                            }
                            else if (bitCount < 8 && valueTypeCode == 4) {
                                // Before a code-4 member, with room left in the word, this break
                                // leaves the switch with result still false, so the layout fails.
                                break;
                            }
                        }

                        if (!processed) {
                            // Check if value can be accumulated
                            if (bitCount == 4) {
                                // Add to current quad word
                                int size = params[index].size();
                                // With exactly 4 bytes already placed, a code-3 member joins the
                                // word as 0x01 and adds its own size.
                                bitCount += size;

                                items.add(new Int32(0x01));
                                if (!countOnly) {
                                    items.add(params[index]);
                                }
                            }
                            else {
                                // Add as new quad word and pad previous
                                primaryCount += bitCount > 0 ? 1 : 0;
                                // The partial word has just been closed as a primary slot; the
                                // member then takes a secondary slot under code 3.
                                bitCount = 0;

                                // Add floating point parameter
                                ++secondaryCount;

                                items.add(new Int32(typeCode));
                                if (!countOnly) {
                                    items.add(params[index]);
                                }
                            }

                            ++itemCount;
                        }
                        result = true;
                        break;
                }

                // Check current bit count
                if (!result || bitCount > 8) {
                    // A member that fit nowhere, or a word filled past 8 bytes, aborts the layout.
                    return false;
                }

                // Update portion counts
                if (bitCount == 8) {
                    // An exactly full word becomes one primary slot.
                    ++primaryCount;
                    bitCount = 0;
                }

                // Check counts
                if ((primaryCount + secondaryCount) > maxCount) {
                    // maxCount is 2, so, for example, one full word plus two secondary members
                    // fails.
                    return false;
                }
            }

            // Update items count
            countParam.setValue(itemCount);

            // Pad last portion to quad word boundary
            if (bitCount > 0) {
                // A trailing partial word still takes a primary slot, so a lone 4-byte code-1
                // member ends with primaryCount 1.
                ++primaryCount;
            }
            bitCount = 0;

            return true;
        }
    }


    /* Lays out the members of a union.
     */
    private static final class ArrayLayout extends LayoutBase {
        /**
         * The union's selected member, emitted as the single default item.
         */
        private NativeObject element;

        public ArrayLayout(Union param, int maxCount, boolean countOnly) {
            super(param.getMembers(), 2, countOnly);
            element = param.getSelected();
        }

        /**
         * Emits an element count of 1, an element type starting at 0x02, and the selected member.
         * It then scans every member only to settle that type and the slot counts; members that
         * are not selected are never emitted.
         */
        public final boolean computeLayout() {
            Int32 elementCountParam = new Int32(1);
            Int32 elementTypeParam = new Int32(0x02);

            items.add(elementCountParam);
            items.add(elementTypeParam);
            if (!countOnly) {
                items.add(element);
            }

            // Allocate parameters
            for (int i = 0; i < params.length; ++i) {
                int typeCode;
                if (params[i] instanceof ArrayValue) {
                    // Array members get code 5 without consulting typeCodeMap.
                    typeCode = 0x05;
                }
                else {
                    typeCode = resolveType(params[i], typeCodeMap);
                    // Integral codes collapse to 0x02, codes 3 and 4 are kept, and any other code
                    // fails the layout.
                    switch (typeCode) {
                        case -1:
                        case 0:
                        case 1:
                        case 7:
                        case 8:
                        case 2:
                            typeCode = 0x02;
                            break;
                        case 4:
                        case 3:
                            break;
                        default:
                            return false;
                    }
                }

                // A code 3 or 4 member sets the element type and adds a secondary slot only while
                // primaryCount is 0, so member order matters: integral then floating gives counts
                // 1 and 0, while floating then integral gives 1 and 1.
                if (typeCode == 3 || typeCode == 4) {
                    if (primaryCount == 0) {
                        elementTypeParam.setValue(typeCode);
                        ++secondaryCount;
                    }
                }
                else if (typeCode == 5) {
                    // Only the selected array is examined; any other array member adds nothing.
                    if (params[i] == element) {
                        // Get element type
                        int componentTypeCode = resolveType(((ArrayValue) params[i]).getElement(0), typeCodeMap);

                        // Check element size
                        int size = params[i].size();

                        // Expand array
                        if (size > 8) {
                            // Above 8 bytes the selected array is expanded: the count becomes its
                            // element count, the whole-array item is swapped for element 0, and
                            // later elements follow with element 0's code. Four elements give 4,
                            // type, e0, c, e1, c, e2, c, e3.
                            int count = ((ArrayValue) params[i]).getElementCount();
                            elementCountParam.setValue(count);

                            if (!countOnly) {
                                items.remove(element);
                                items.add(((ArrayValue) params[i]).getElement(0));
                            }

                            for (int e = 1; e < count; ++e) {
                                items.add(new Int32(componentTypeCode));

                                if (!countOnly) {
                                    items.add(((ArrayValue) params[i]).getElement(e));
                                }
                            }
                        }

                        Class arrayClass = ((ArrayValue) params[i]).getElementClass();
                        // FloatingPointParam elements use secondary slots and AbstractLongValue elements use primary ones, with
                        // one extra slot when the array exceeds 8 bytes. Any other element class
                        // fails.
                        if ((floatingPointParamClass == null ? (floatingPointParamClass = loadClass("com.jniwrapper.FloatingPointParam")) : floatingPointParamClass).isAssignableFrom(arrayClass)) {
                            // As with scalar floating members, the element type and the first slot
                            // are taken only while primaryCount is 0.
                            if (primaryCount == 0) {
                                elementTypeParam.setValue(componentTypeCode);
                                ++secondaryCount;
                            }

                            if (size > 8) {
                                ++secondaryCount;
                            }
                        }
                        else if ((abstractLongValueClass == null ? (abstractLongValueClass = loadClass("com.jniwrapper.AbstractLongValue")) : abstractLongValueClass).isAssignableFrom(arrayClass)) {
                            // Integral arrays always set the element type, overriding any earlier
                            // floating type.
                            elementTypeParam.setValue(componentTypeCode);
                            ++primaryCount;
                            if (size > 8) {
                                ++primaryCount;
                            }
                        }
                        else return false;  // Invalid type.
                    }
                }
                else {
                    // Use primary registers
                    elementTypeParam.setValue(typeCode);
                    // Integral scalars take one primary slot each, so two of them give
                    // primaryCount 2 and, above 8 bytes, the code 0x88.
                    ++primaryCount;
                }
            }

            return true;
        }
    }
}
