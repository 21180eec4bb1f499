/*
 * Turns native objects into flat descriptor arrays for SPARC64 calls: encodeParameters prefixes
 * each argument with an IntValue type code, and getReturnFlags folds a return value's layout into
 * an int bit mask. Both classify structures recursively with isAllIntegral and isAllFloating and
 * fall back to StructureEncoder, which flattens array members into a count mask followed by tagged
 * entries. With dryRun set the encoder records only tags, which is all getReturnFlags reads;
 * describeParameter runs it with values. The static initializer first adds two classes to the
 * typeCodes map inherited from ParameterTypes.
 */
package com.jniwrapper;

import java.util.LinkedList;
import java.util.List;

/**
 * Builds descriptor arrays for native calls. encodeParameters prefixes each argument with a type
 * code, and getReturnFlags produces a flag mask for a return value.
 */
public final class Sparc64ParameterEncoder extends ParameterTypes {
    /**
     * Set once by the static initializer to the Class it registers in typeCodes.
     */
    private static Class caClassCache;
    private static Class bfClassCache;

    static {
        // NativeLongValue is mapped to code 2, a code encode handles as a tag-2 entry; BitField is
        // mapped to -2, which encode has no case for.
        Integer caCode = new Integer(2);
        ParameterTypes.typeCodes.put((caClassCache == null)
                ? caClassCache = loadClass("com.jniwrapper.NativeLongValue")
                : caClassCache, caCode);
        Integer bfCode = new Integer(-2);
        ParameterTypes.typeCodes.put((bfClassCache == null)
                ? bfClassCache = loadClass("com.jniwrapper.BitField")
                : bfClassCache, bfCode);
    }

    /**
     * Checks recursively, through Structure members and ArrayValue elements, that no leaf resolves
     * to -1, 3 or 4. An empty array passes both this and isAllFloating, and callers test this one
     * first.
     */
    private static boolean isAllIntegral(final NativeObject[] arr) {
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] instanceof Structure) {
                if (!isAllIntegral(((Structure)arr[i]).getMembers())) {
                    return false;
                }
            } else if (arr[i] instanceof ArrayValue) {
                if (!isAllIntegral(((ArrayValue)arr[i]).getElements())) {
                    return false;
                }
            } else {
                final int type;
                if ((type = resolveType(arr[i], typeCodes)) == -1 || type == 3 || type == 4) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Inverse leaf test: every leaf must resolve to 3 or 4, so one leaf of any other code, -1
     * included, fails the whole tree.
     */
    private static boolean isAllFloating(final NativeObject[] arr) {
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] instanceof Structure) {
                if (!isAllFloating(((Structure)arr[i]).getMembers())) {
                    return false;
                }
            } else if (arr[i] instanceof ArrayValue) {
                if (!isAllFloating(((ArrayValue)arr[i]).getElements())) {
                    return false;
                }
            } else {
                final int type;
                if ((type = resolveType(arr[i], typeCodes)) != 3 && type != 4) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns the mask-headed list that encodeParameters writes after code 6, or null for null or
     * empty input, sizes over 16 bytes, types other than Structure and Union, or a mixed structure
     * StructureEncoder rejects. The leading Int32 mask holds the number of tagged entries after
     * it.
     */
    private static List describeParameter(final NativeObject o, final boolean ignoreSize) {
        final List retVal;
        final int size;
        if ((size = ((o == null) ? 0 : o.size())) > 0 && size <= 16) {
            if (o instanceof Structure) {
                // Bytes go into a zeroed 16-byte array, so padding past size() reads as zero, and
                // each 8-byte half becomes a tag-2 EightByteBlock; a 12-byte structure gives mask
                // 2 and blocks from offsets 0 and 8, the second ending in four zero bytes.
                if (isAllIntegral(((Structure)o).getMembers())) {
                    final byte[] bytes = new byte[16];
                    o.writeBytes(bytes, 0);
                    final Int32 mask;
                    (retVal = new LinkedList()).add(mask = new Int32(1));
                    retVal.add(new Int32(2));
                    final EightByteBlock part1;
                    (part1 = new EightByteBlock()).readBytes(bytes, 0);
                    retVal.add(part1);
                    mask.setValue((size > 8) ? 2L : 1L);
                    if (size > 8) {
                        retVal.add(new Int32(2));
                        final EightByteBlock part2;
                        (part2 = new EightByteBlock()).readBytes(bytes, 8);
                        retVal.add(part2);
                    }
                    return retVal;
                } else if (isAllFloating(((Structure)o).getMembers())) {
                    final byte[] bytes = com.jniwrapper.NativeObject.toBytes(o);
                    final Int32 mask;
                    (retVal = new LinkedList()).add(mask = new Int32(0));
                    for (int i = 0; i < size; i += 4) {
                        mask.setValue(i / 4 + 1);
                        retVal.add(new Int32(7));
                        final Int32 part;
                        (part = new Int32()).readBytes(bytes, i);
                        retVal.add(part);
                    }
                    return retVal;
                } else {
                    // When encode returns false, control falls through to the final return null.
                    final StructureEncoder enc;
                    if ((enc = new StructureEncoder((Structure)o, 16, false)).encode()) {
                        return enc.getParts();
                    }
                }
            } else if (o instanceof Union && o.size() <= 32) {
                // Union bytes are split regardless of members: the mask is size()/8 rounded up and
                // each 8 bytes become a tag-2 EightByteBlock, so a 12-byte union yields mask 2
                // with blocks from offsets 0 and 8.
                final byte[] bytes = new byte[32];
                o.writeBytes(bytes, 0);
                final Int32 mask;
                (retVal = new LinkedList()).add(mask = new Int32(o.size() / 8
                        + ((o.size() % 8 > 0)
                        ? 1
                        : 0)));
                for (int i = 0; i < o.size(); i += 8) {
                    retVal.add(new Int32(2));
                    final EightByteBlock part2;
                    (part2 = new EightByteBlock()).readBytes(bytes, i);
                    retVal.add(part2);
                }
                return retVal;
            }
        }
        return null;
    }

    /**
     * Works on values of 1 to 32 bytes; every non-zero result in that range has 8 set, and each
     * 8-byte chunk the size reaches adds one bit from its group: 16-128 for the first, then
     * 256-2048, 4096-32768 and 65536-524288.
     */
    static int getReturnFlags(final NativeObject o) {
        final int size;
        if ((size = ((o == null) ? 0 : o.size())) > 0 && size <= 32) {
            if (o instanceof Structure) {
                // Integral structures take each group's first bit: 20 bytes give 8|16|256|4096 =
                // 4376.
                if (isAllIntegral(((Structure)o).getMembers())) {
                    long bits = 8;
                    bits |= 16;
                    if (size <= 8) {
                        return (int)bits;
                    }
                    bits |= 256;
                    if (size <= 16) {
                        return (int)bits;
                    }
                    bits |= 4096;
                    if (size <= 24) {
                        return (int)bits;
                    }
                    bits |= 65536;
                    if (size <= 32) {
                        return (int)bits;
                    }
                } else if (isAllFloating(((Structure)o).getMembers())) {
                    // Structures passing isAllFloating take each group's second bit: 12 bytes give
                    // 8|32|512 = 552.
                    long bits2 = 8;
                    bits2 |= 32;
                    if (size <= 8) {
                        return (int)bits2;
                    }
                    bits2 |= 512;
                    if (size <= 16) {
                        return (int)bits2;
                    }
                    bits2 |= 8192;
                    if (size <= 24) {
                        return (int)bits2;
                    }
                    bits2 |= 131072;
                    if (size <= 32) {
                        return (int)bits2;
                    }
                } else {
                    boolean direct;
                    final StructureEncoder enc;
                    // After a dry-run encode, parts is the count mask followed by one tag per
                    // entry, so index k from 1 to count is the k-th tag. Each block below
                    // classifies one chunk from the tag at pos and the next one, reading 1 when
                    // pos is the last.
                    if (direct = (enc = new StructureEncoder((Structure)o, 32, true)).encode()) {
                        long bits2 = 8;
                        int count = StructureEncoder.getCount(enc);
                        int pos = 1;
                        if (pos <= count) {
                            final long type1 = ((Int32)enc.getParts().get(1)).getValue();
                            final long type2 = (pos < count) ? ((Int32)enc.getParts().get(2)).getValue() : 1;
                            // Tag 2, or two adjacent tag-1 entries, marks an integral chunk and
                            // consumes one tag; other pairs consume two: 7,7 sets 32, 1,7 sets 64,
                            // and anything else, such as 7,1 or a lone trailing 7, sets 128.
                            if (type1 == 2 || (type1 == 1 && type2 == 1)) {
                                bits2 |= 16;
                                ++pos;
                            } else {
                                if (type1 == 7 && type2 == 7) {
                                    bits2 |= 32;
                                } else if (type1 == 1 && type2 == 7) {
                                    bits2 |= 64;
                                } else {
                                    bits2 |= 128;
                                }
                                pos += 2;
                            }
                        }
                        // Tags [2,7,7]: the first chunk sets 16 and pos becomes 2; here 7,7 sets
                        // 512 and pos becomes 4, past count 3, giving 8|16|512 = 536.
                        if (pos <= count) {
                            final long type1 = ((Int32)enc.getParts().get(pos)).getValue();
                            final long type2 = (pos < count) ? ((Int32)enc.getParts().get(pos + 1)).getValue() : 1;
                            if (type1 == 2 || (type1 == 1 && type2 == 1)) {
                                bits2 |= 256;
                                ++pos;
                            } else {
                                if (type1 == 7 && type2 == 7) {
                                    bits2 |= 512;
                                } else if (type1 == 1 && type2 == 7) {
                                    bits2 |= 1024;
                                } else {
                                    bits2 |= 2048;
                                }
                                pos += 2;
                            }
                        }
                        if (pos <= count) {
                            final long type1 = ((Int32)enc.getParts().get(pos)).getValue();
                            final long type2 = (pos < count) ? ((Int32)enc.getParts().get(pos + 1)).getValue() : 1;
                            if (type1 == 2 || (type1 == 1 && type2 == 1)) {
                                bits2 |= 4096;
                                ++pos;
                            } else {
                                if (type1 == 7 && type2 == 7) {
                                    bits2 |= 8192;
                                } else if (type1 == 1 && type2 == 7) {
                                    bits2 |= 16384;
                                } else {
                                    bits2 |= 32768;
                                }
                                pos += 2;
                            }
                        }
                        if (pos <= count) {
                            final long type1 = ((Int32)enc.getParts().get(pos)).getValue();
                            final long type2 = (pos < count) ? ((Int32)enc.getParts().get(pos + 1)).getValue() : 1;
                            if (type1 == 2 || (type1 == 1 && type2 == 1)) {
                                bits2 |= 65536;
                            } else if (type1 == 7 && type2 == 7) {
                                bits2 |= 131072;
                            } else if (type1 == 1 && type2 == 7) {
                                bits2 |= 262144;
                            } else {
                                bits2 |= 524288;
                            }
                        }
                        // Tags [1,7] give 8|64 = 72; a failed encode skips this and ends at return
                        // 0.
                        return (int)bits2;
                    }
                }
            } else if (o instanceof Union) {
                // Unions start at 24, the integral base, and add the same per-chunk bits: 12 bytes
                // give 280.
                long bits3 = 24;
                if (size <= 8) {
                    return (int)bits3;
                }
                bits3 |= 256;
                if (size <= 16) {
                    return (int)bits3;
                }
                bits3 |= 4096;
                if (size <= 24) {
                    return (int)bits3;
                }
                bits3 |= 65536;
                if (size <= 32) {
                    return (int)bits3;
                }
            }
        } else if (o instanceof Structure || o instanceof Union) {
            // Empty or over-32-byte structures and unions get 5 with no chunk bits; other types
            // and null get 0.
            return 5;
        }
        return 0;
    }

    /**
     * count tracks the tags emitted and is read by getReturnFlags through getCount; index is a
     * field because the packing loop advances it.
     */
    private static final class StructureEncoder extends Sparc64ParameterEncoder.EncoderBase {
        private int index;
        private int count;

        public StructureEncoder(final Structure o, final int maxSize, final boolean allowStructs) {
            super(o.getMembers(), maxSize, allowStructs);
            // Counts leaves with each ArrayValue member expanded one level; params is replaced
            // only when that count exceeds the member count, so {a, three-element array} becomes
            // [a, e0, e1, e2].
            int len = 0;
            for (int i = 0; i < this.params.length; i++) {
                if (this.params[i] instanceof ArrayValue) {
                    len += ((ArrayValue)this.params[i]).getElementCount();
                } else {
                    ++len;
                }
            }
            if (len > this.params.length) {
                final NativeObject[] commons = new NativeObject[len];
                int index = 0;
                for (int j = 0; j < this.params.length; j++) {
                    if (this.params[j] instanceof ArrayValue) {
                        final ArrayValue array = (ArrayValue)this.params[j];
                        for (int k = 0; k < array.getElementCount(); k++) {
                            commons[index++] = array.getElement(k);
                        }
                    } else {
                        commons[index++] = this.params[j];
                    }
                }
                this.params = commons;
            }
        }

        /**
         * Reserves the mask at the head of parts, then appends a tag per entry plus its value
         * unless dryRun is set. On a member with no matching case it returns false, with the mask
         * left unset and the partial parts kept.
         */
        public final boolean encode() {
            this.count = 0;
            this.slots = 0;
            this.words = 0;
            final Int32 mask;
            this.parts.add(mask = new Int32());
            for (this.index = 0; this.index < this.params.length; ++this.index) {
                final int len = this.params.length;
                switch (resolveType(this.params[this.index], Sparc64ParameterEncoder.typeCodes)) {
                    // Codes -1, 0 and 2 each become one tag-2 entry holding the member object, so
                    // an unresolved type still encodes here, unlike in isAllIntegral.
                    case -1:
                    case 0:
                    case 2: {
                        ++this.slots;
                        ++this.words;
                        this.parts.add(new Int32(2));
                        if (!this.dryRun) {
                            this.parts.add(this.params[this.index]);
                        }
                        ++this.count;
                        break;
                    }
                    // Code 1 packs a run of consecutive code-1 members into one getLongLength()
                    // buffer, moving index onto each packed member so the for loop resumes after
                    // the run; in dryRun no bytes are copied but curLength still grows, keeping
                    // the tag choice the same.
                    case 1: {
                        ++this.slots;
                        ++this.words;
                        final byte[] buffer = new byte[PlatformContext.getLongLength()];
                        // packs consecutive small members into one machine word
                        int curLength = 0;
                        while (curLength < buffer.length) {
                            if (!this.dryRun) {
                                final byte[] newBuffer = com.jniwrapper.NativeObject.toBytes(this.params[this.index]);
                                System.arraycopy(newBuffer, 0, buffer, curLength, newBuffer.length);
                            }
                            curLength += this.params[this.index].size();
                            // The run stops at the last member, at another code, or when the next
                            // member would overflow; with an 8-byte buffer, members of 2, 4 and 4
                            // bytes pack the first two into 6 bytes.
                            if (this.index + 1 == len
                                    || resolveType(this.params[this.index + 1], Sparc64ParameterEncoder.typeCodes) != 1
                                    || curLength + this.params[this.index + 1].size() > buffer.length) {
                                break;
                            }
                            ++this.index;
                        }
                        // Runs longer than getIntLength() become a tag-2 EightByteBlock and count
                        // two words; shorter or equal runs become a tag-1 Int32 from the buffer
                        // start.
                        if (curLength > PlatformContext.getIntLength()) {
                            this.parts.add(new Int32(2));
                            if (!this.dryRun) {
                                final EightByteBlock valueToWrite2;
                                (valueToWrite2 = new EightByteBlock()).readBytes(buffer, 0);
                                this.parts.add(valueToWrite2);
                            }
                            ++this.words;
                        } else {
                            this.parts.add(new Int32(1));
                            if (!this.dryRun) {
                                final Int32 valueToWrite3;
                                (valueToWrite3 = new Int32()).readBytes(buffer, 0);
                                this.parts.add(valueToWrite3);
                            }
                        }
                        ++this.count;
                        break;
                    }
                    // Code 3 becomes one tag-7 entry holding the member's first four bytes.
                    case 3: {
                        this.parts.add(new Int32(7));
                        if (!this.dryRun) {
                            final byte[] longValue = com.jniwrapper.NativeObject.toBytes(this.params[this.index]);
                            final Int32 valueToWrite3;
                            (valueToWrite3 = new Int32()).readBytes(longValue, 0);
                            this.parts.add(valueToWrite3);
                        }
                        ++this.words;
                        ++this.count;
                        break;
                    }
                    case 4: {
                        // The two 4-byte halves, from bytes 0 and 4, each get tag 7 and count as
                        // two entries. getReturnFlags reads them as a 7,7 pair.
                        final byte[] longValue = com.jniwrapper.NativeObject.toBytes(this.params[this.index]);
                        this.parts.add(new Int32(7));
                        if (!this.dryRun) {
                            final Int32 valueToWrite;
                            (valueToWrite = new Int32()).readBytes(longValue, 0);
                            this.parts.add(valueToWrite);
                        }
                        this.parts.add(new Int32(7));
                        if (!this.dryRun) {
                            final Int32 valueToWrite;
                            (valueToWrite = new Int32()).readBytes(longValue, 4);
                            this.parts.add(valueToWrite);
                        }
                        this.words += 2;
                        this.count += 2;
                        break;
                    }
                    default:
                        return false;
                }
            }
            mask.setValue(this.count);
            return true;
        }

        static int getCount(final Sparc64ParameterEncoder.StructureEncoder enc) {
            return enc.count;
        }
    }

    /**
     * parts collects the output in order; slots and words are tallies reset by encode.
     */
    private abstract static class EncoderBase {
        protected List parts;
        protected int slots;
        protected int words;
        protected NativeObject[] params;
        /**
         * When true, only tags are appended, never member values.
         */
        protected boolean dryRun;

        protected EncoderBase(final NativeObject[] aParams, final int maxSlots, final boolean baDryRun) {
            super();
            this.parts = new LinkedList();
            this.slots = 0;
            this.words = 0;
            this.params = aParams;
            this.dryRun = baDryRun;
        }

        public final List getParts() {
            return this.parts;
        }
    }

    /**
     * Builds the array arrangeMembers hands to FunctionCaller: an IntValue count, 0 for null
     * input, then each member's IntValue code and data. One 40-byte member coded 5 that
     * describeParameter rejects yields [1, 5, 40, member].
     */
    static NativeObject[] encodeParameters(final NativeObject[] declaredMembers) {
        final List temp = new LinkedList();
        if (declaredMembers == null) {
            temp.add(new IntValue(0L));
        } else {
            final int count = declaredMembers.length;
            temp.add(new IntValue(count));
            for (int i = 0; i < count; ++i) {
                final NativeObject value = declaredMembers[i];
                final int type;
                // Code 5 members that describeParameter accepts are written as code 6 plus its
                // list; otherwise as code 5, the byte size, then the member.
                if ((type = getTypeCode(value)) == 5) {
                    final List part;
                    if ((part = describeParameter(value, false)) != null) {
                        temp.add(new IntValue(6L));
                        temp.addAll(part);
                    } else {
                        final int length = value.size();
                        temp.add(new IntValue(type));
                        temp.add(new IntValue(length));
                        temp.add(value);
                    }
                } else {
                    temp.add(new IntValue(type));
                    temp.add(value);
                }
            }
        }
        final NativeObject[] npMembers = new NativeObject[temp.size()];
        temp.toArray(npMembers);
        return npMembers;
    }

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError with the same message, so a missing
     * class fails the static initializer as an error.
     */
    static Class loadClass(final String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
}
