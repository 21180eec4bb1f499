/*
 * Turns Java call arguments into the flat parameter sequence passed to the native side, and
 * computes a type code for aggregate values. encodeParameters writes an argument count, then each
 * argument's type id followed by the argument. Arguments with id 5 of 1 to 16 bytes are instead
 * split by encodeArgument into tagged parts, each a NativeInt tag followed by a value. getTypeCode
 * packs a bit mask describing how an aggregate of up to 32 bytes divides into groups. Both paths
 * classify leaf values through the typeIds map, which the static initializer extends, and both
 * fall back to ArgumentAnalyzer for aggregates that mix leaf ids.
 */
package com.jniwrapper;

import java.util.LinkedList;
import java.util.List;

/**
 * Contains information about parameter types.
 */
public final class CallSignature extends ParameterTypes {
    static {
        // Runs when CallSignature is first initialized, so these two classes map to ids 2 and -2
        // in the typeIds map that lookupTypeId consults. They only take those ids after this class
        // has loaded. loadClass turns a missing class into an error here.
        typeIds.put(loadClass("com.jniwrapper.PlatformLong"), new Integer(2));
        typeIds.put(loadClass("com.jniwrapper.StructureType"), new Integer(-2));
    }

    /**
     * Walks the members of a composite argument and builds a list of parts. Index 0 of the list
     * holds the descriptor count, followed by one tag per descriptor and, unless onlyCalculate is
     * set, the value after each tag. With onlyCalculate the list is just the count followed by the
     * tags, and getTypeCode reads those tags by position.
     */
    private static final class ArgumentAnalyzer extends ArgumentAnalyzerBase {
        /**
         * Kept as a field because the loop in analyze uses it and the id-1 case advances it past
         * arguments it packs into one word.
         */
        private int argIndex;
        /**
         * Number of tags emitted by the last analyze call. A value with id 4 counts twice.
         */
        private int descriptorCount;


        public ArgumentAnalyzer(CompositeArgument compositeArgument, int byteLength, boolean onlyCalculate)
                throws CloneNotSupportedException {

            // Only the composite's direct members are taken. Nested NativeArray members are
            // flattened below, but nested composites are not.
            super(compositeArgument.getMembers(), byteLength, onlyCalculate);

            // Counts the arguments after unrolling each NativeArray into its elements. For
            // example, a three-element array plus one scalar gives 4.
            int numArguments = 0;
            for (int i = 0; i < arguments.length; i++) {
                if (arguments[i] instanceof NativeArray) {
                    final NativeArray nativeArray = ((NativeArray) arguments[i]);
                    numArguments += nativeArray.getLength();
                } else {
                    numArguments++;
                }
            }

            // Are there any arrays which were "unrolled"?..
            if (numArguments > arguments.length) {
                // Rebuilt only when some array had more than one element, keeping members in order
                // with array elements spliced in place.
                final Parameter[] linearizedArgs = new Parameter[numArguments];
                int jIdx = 0;
                for (int i = 0; i < arguments.length; i++) {
                    if (arguments[i] instanceof NativeArray) {
                        NativeArray nativeArray = (NativeArray) arguments[i];
                        for (int j = 0; j < nativeArray.getLength(); j++) {
                            linearizedArgs[jIdx++] = nativeArray.getElement(j);
                        }
                    } else {
                        linearizedArgs[jIdx++] = arguments[i];
                    }
                }
                arguments = linearizedArgs;
            }
        }

        public final boolean analyze() {
            descriptorCount = 0;
            wordCount = 0;
            slotCount = 0;
            final NativeInt descriptorCountNativeInt = new NativeInt();
            // Placeholder for the descriptor count, which is only known after the loop; its value
            // is set at the end of analyze.
            parts.add(descriptorCountNativeInt);
            for (argIndex = 0; argIndex < arguments.length; ++argIndex) {
                // A leaf id outside -1 to 4 matches no case, leaves success false and makes
                // analyze return false.
                int typeCode = lookupTypeId(arguments[argIndex], ParameterTypes.typeIds);
                boolean success = false;
                switch (typeCode) {
                    // Ids -1, 0 and 2 each take one word and one slot, emitted as tag 2 followed
                    // by the argument itself.
                    case -1:
                    case 0:
                    case 2:
                        ++wordCount;
                        ++slotCount;
                        parts.add(new NativeInt(2));
                        if (!onlyCalculate) {
                            parts.add(arguments[argIndex]);
                        }
                        ++descriptorCount;
                        success = true;
                        break;

                    // Id 1 values are packed together into one buffer of the platform long length,
                    // and then emitted as a single descriptor.
                    case 1:
                        ++wordCount;
                        ++slotCount;
                        int longLength = PlatformContext.getLongLength();
                        byte[] bytes = new byte[longLength];
                        int arrayByteLength = 0;
                        // Keeps appending the following id-1 arguments while the next one still
                        // fits. For example, with an 8-byte long and 4-byte int, four 2-byte
                        // arguments pack to 8 bytes, while two 2-byte arguments followed by an
                        // id-0 argument pack to 4.
                        while (arrayByteLength < longLength) {
                            if (!onlyCalculate) {
                                byte [] aBytes = Parameter.toBytes(arguments[argIndex]);
                                System.arraycopy(aBytes, 0, bytes, arrayByteLength, aBytes.length);
                            }
                            arrayByteLength += arguments[argIndex].getSize();
                            if (argIndex + 1 == arguments.length ||
                                    lookupTypeId(arguments[argIndex + 1], ParameterTypes.typeIds) != 1 ||
                                    arrayByteLength + arguments[argIndex + 1].getSize() > longLength) {
                                break;
                            }
                            argIndex++; // skip those arguments that are packed into previous argument
                        }

                        // A packing wider than an int (for example 8 > 4) is emitted as tag 2 with
                        // a SignedLong and uses an extra slot. A packing of 4 bytes or less is
                        // emitted as tag 1 with a NativeInt.
                        if (arrayByteLength > PlatformContext.getIntLength()) {
                            parts.add(new NativeInt(2));
                            if (!onlyCalculate) {
                                final SignedLong signedLong = new SignedLong();
                                signedLong.readBytes(bytes, 0);
                                parts.add(signedLong);
                            }
                            slotCount++;
                        } else {
                            parts.add(new NativeInt(1));
                            if (!onlyCalculate) {
                                final NativeInt nativeInt = new NativeInt();
                                nativeInt.readBytes(bytes, 0);
                                parts.add(nativeInt);
                            }
                        }
                        ++descriptorCount;
                        success = true;
                        break;

                    // Id 3 becomes tag 7 with a NativeInt read from the first bytes of the
                    // argument, using one slot and one descriptor.
                    case 3:
                        parts.add(new NativeInt(7));
                        if (!onlyCalculate) {
                            byte[] result = Parameter.toBytes(arguments[argIndex]);
                            final NativeInt nativeInt = new NativeInt();
                            nativeInt.readBytes(result, 0);
                            parts.add(nativeInt);
                        }
                        ++slotCount;
                        ++descriptorCount;
                        success = true;
                        break;

                    // Id 4 is split into two tag-7 descriptors, read from bytes 0 to 3 and 4 to 7.
                    // It adds two slots and two descriptors, so getTypeCode sees two consecutive
                    // tags of 7.
                    case 4:
                        byte[] doubleBytes = Parameter.toBytes(arguments[argIndex]);

                        parts.add(new NativeInt(7));
                        if (!onlyCalculate) {
                            final NativeInt nativeInt = new NativeInt();
                            nativeInt.readBytes(doubleBytes, 0);
                            parts.add(nativeInt);
                        }
                        parts.add(new NativeInt(7));
                        if (!onlyCalculate) {
                            final NativeInt nativeInt = new NativeInt();
                            nativeInt.readBytes(doubleBytes, 4);
                            parts.add(nativeInt);
                        }
                        slotCount += 2;
                        descriptorCount += 2;
                        success = true;
                        break;
                }
                // Stops at the first unknown id. Parts already added stay in the list, but callers
                // only use parts after a true result.
                if (!success) {
                    return false;
                }
            }
            // Fills the placeholder at index 0, so the count always comes before the tags.
            descriptorCountNativeInt.setValue(descriptorCount);
            return true;
        }

        /**
         * Static accessor that lets getTypeCode read the private count after analyze.
         */
        static int getDescriptorCount(ArgumentAnalyzer argumentAnalyzer) {

            return argumentAnalyzer.descriptorCount;
        }
    }


    /**
     * Shared state for analyzers: the argument array, which the subclass may replace with a
     * flattened copy, the growing parts list, and counters that the subclass resets in analyze.
     */
    private static abstract class ArgumentAnalyzerBase {
        protected Parameter[] arguments;
        protected List parts = new LinkedList();
        protected int wordCount = 0;
        protected int slotCount = 0;
        protected boolean onlyCalculate;

        protected ArgumentAnalyzerBase(Parameter[] _arguments, int maxWordCount, boolean onlyCalculate) {
            arguments = _arguments;
            this.onlyCalculate = onlyCalculate;
        }

        public final List getParts() {
            return parts;
        }
    }

    /**
     * Recurses through composite members and array elements. A leaf with id -1, 3 or 4 makes the
     * result false. An empty array yields true.
     */
    private static boolean isIntegerOnly(Parameter[] args) throws CloneNotSupportedException {
        for (int i = 0; i < args.length; ++i) {
            if (args[i] instanceof CompositeArgument) {
                if (!isIntegerOnly(((CompositeArgument) args[i]).getMembers())) {
                    return false;
                }
            } else if (args[i] instanceof NativeArray) {
                if (!isIntegerOnly(((NativeArray) args[i]).getElements())) {
                    return false;
                }
            } else {
                int typeId = lookupTypeId(args[i], ParameterTypes.typeIds);
                if (typeId == -1 || typeId == 3 || typeId == 4) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * The counterpart of isIntegerOnly: every leaf must have id 3 or 4. An empty array also yields
     * true.
     */
    private static boolean isFloatingPointOnly(Parameter[] args) throws CloneNotSupportedException {
        for (int i = 0; i < args.length; ++i) {
            if (args[i] instanceof CompositeArgument) {
                if (!isFloatingPointOnly(((CompositeArgument) args[i]).getMembers())) {
                    return false;
                }
            } else if (args[i] instanceof NativeArray) {
                if (!isFloatingPointOnly(((NativeArray) args[i]).getElements())) {
                    return false;
                }
            } else {
                int typeId = lookupTypeId(args[i], ParameterTypes.typeIds);
                if (typeId != 3 && typeId != 4) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns a list of typed parts for composite or FloatArgument values of 1 to 16 bytes, or
     * null when the value must be passed whole. Null arguments and sizes of 0 or over 16 always
     * give null.
     */
    private static List encodeArgument(Parameter arg, boolean laxAlignment) throws CloneNotSupportedException {
        int argByteSize = (arg == null) ? 0 : arg.getSize();

        if (argByteSize > 0 && argByteSize <= 16) {
            List parts;

            if (arg instanceof CompositeArgument) {

                // Integer-only composites are copied into a zeroed 16-byte buffer and sent as one
                // or two 8-byte SignedLong parts, each preceded by tag 2.
                if (isIntegerOnly(((CompositeArgument) arg).getMembers())) {
                    final int maxTypeByteSize = 16;
                    byte[] bytes = new byte[maxTypeByteSize];
                    arg.writeBytes(bytes, 0);

                    // The ceiling-based initial count is overwritten just below. For example, 12
                    // bytes gives 1 here but 2 after setValue, because 12 > 8 adds a second part.
                    final NativeInt parameterCount = new NativeInt(arg.getSize() / maxTypeByteSize
                            + (arg.getSize() % maxTypeByteSize > 0 ? 1 : 0));
                    parts = new LinkedList();
                    parts.add(parameterCount);
                    parts.add(new NativeInt(2));

                    final SignedLong firstPart = new SignedLong();
                    firstPart.readBytes(bytes, 0);
                    parts.add(firstPart);
                    parameterCount.setValue(argByteSize > 8 ? 2 : 1);
                    if (argByteSize > 8) {
                        parts.add(new NativeInt(2));
                        final SignedLong secondPart = new SignedLong();
                        secondPart.readBytes(bytes, 8);
                        parts.add(secondPart);
                    }
                    return parts;
                }

                // Composites whose leaves all have id 3 or 4 are cut into 4-byte NativeInt parts,
                // each tagged 7.
                if (isFloatingPointOnly(((CompositeArgument) arg).getMembers())) {
                    byte[] bytes = Parameter.toBytes(arg);

                    parts = new LinkedList();
                    NativeInt parameterCount = new NativeInt(0);
                    parts.add(parameterCount);
                    // The count always equals the number of chunks emitted. For example, 12 bytes
                    // gives chunks at 0, 4 and 8, so the count is 3.
                    for (int i = 0; i < argByteSize; i += 4) {
                        parameterCount.setValue(i / 4 + 1);
                        parts.add(new NativeInt(7));
                        NativeInt part = new NativeInt();
                        part.readBytes(bytes, i);
                        parts.add(part);
                    }

                    return parts;
                }

                // Mixed composites go through the analyzer with values included. If analyze finds
                // an unknown id the result is null, and encodeParameters then passes the argument
                // whole.
                ArgumentAnalyzer analyzer = new ArgumentAnalyzer((CompositeArgument) arg, 16, false);
                if (analyzer.analyze()) {
                    return analyzer.getParts();
                }

                return null;
            } else if (arg instanceof FloatArgument) {
                if (arg.getSize() <= 32) {
                    byte[] bytes = new byte[32];
                    arg.writeBytes(bytes, 0);

                    final NativeInt parameterCount = new NativeInt(arg.getSize() / 8
                            + (arg.getSize() % 8 > 0 ? 1 : 0));
                    parts = new LinkedList();
                    parts.add(parameterCount);
                    for (int i = 0; i < arg.getSize(); i += 8) {
                        parts.add(new NativeInt(2));
                        final SignedLong signedLong = new SignedLong();
                        signedLong.readBytes(bytes, i);
                        parts.add(signedLong);
                    }

                    return parts;
                }
            }
        }

        return null;
    }

    /**
     * Returns 0 for values that are neither composites nor FloatArgument. For those types, sizes
     * of 1 to 32 bytes yield a bit mask, and 0 or over 32 bytes (including null) yields 5. The
     * mask starts from 8 and sets one four-bit group per 8 bytes or per descriptor group. A mixed
     * composite whose analysis fails also yields 0.
     */
    static int getTypeCode(Parameter p) throws CloneNotSupportedException {
        final int byteSize = p == null ? 0 : p.getSize();

        if (byteSize > 0 && byteSize <= 32) {
            if (p instanceof CompositeArgument) {
                if (isIntegerOnly(((CompositeArgument) p).getMembers())) {
                    // Adds one bit per extra 8-byte group: 0x18 up to 8 bytes, 0x118 up to 16,
                    // 0x1118 up to 24, 0x11118 up to 32.
                    long result = 0x18L;
                    if (byteSize <= 8) {
                        return (int) result;
                    }
                    result |= 0x100L;
                    if (byteSize <= 16) {
                        return (int) result;
                    }
                    result |= 0x1000L;
                    if (byteSize <= 24) {
                        return (int) result;
                    }
                    result |= 0x10000L;
                    if (byteSize <= 32) {
                        return (int) result;
                    }
                    return 0;
                }

                // Same ladder with the 0x2 bit in each group: 0x28, 0x228, 0x2228, 0x22228.
                if (isFloatingPointOnly(((CompositeArgument) p).getMembers())) {
                    long result = 0x28L;
                    if (byteSize <= 8) {
                        return (int) result;
                    }
                    result |= 0x200L;
                    if (byteSize <= 16) {
                        return (int) result;
                    }
                    result |= 0x2000L;
                    if (byteSize <= 24) {
                        return (int) result;
                    }
                    result |= 0x20000L;
                    if (byteSize <= 32) {
                        return (int) result;
                    }
                    return 0;
                }

                // Uses onlyCalculate, so the parts are the count followed by bare tags, and index
                // i holds the tag of descriptor i.
                ArgumentAnalyzer analyzer = new ArgumentAnalyzer((CompositeArgument) p, 32, true);
                final boolean success = analyzer.analyze();

                if (success) {
                    int argsHaventBeenCounted = 1; // parts[0] holds the descriptor count

                    // Base value. Each of up to four groups ORs one bit into its own four-bit
                    // field, starting at 0x10 and shifting left by 4 per group.
                    long descr = 8L;

                    // Tags occupy indices 1 to this count, so the last valid tag index equals the
                    // count.
                    int lastArgumentIndex = ArgumentAnalyzer.getDescriptorCount(analyzer);

                    // classifying the first group of parts
                    if (argsHaventBeenCounted <= lastArgumentIndex) {
                        // The group rule: tag 2, or a tag 1 followed by tag 1, sets the group's
                        // 0x1 bit and consumes one tag. Two 7s set 0x2, tag 1 then 7 sets 0x4, and
                        // anything else sets 0x8; each of these consumes two tags.
                        final long type = ((NativeInt) analyzer.getParts().get(argsHaventBeenCounted)).getValue();

                        // When the current tag is the last one, the missing next tag is treated as
                        // 1. So a lone trailing tag 1 falls into the first branch.
                        final long nextType = (argsHaventBeenCounted < lastArgumentIndex ?
                                ((NativeInt) analyzer.getParts().get(argsHaventBeenCounted + 1)).getValue() : 1L);

                        // Example: tags [2, 7, 7] set 0x10 here and move to index 2. The second
                        // group then sees 7 followed by 7, giving 8 | 0x10 | 0x200 = 0x218.
                        if (type == 2L || (type == 1L && nextType == 1L)) {
                            descr |= 0x10L;
                            ++argsHaventBeenCounted;
                        } else if (type == 7L && nextType == 7L) {
                            descr |= 0x20L;
                            argsHaventBeenCounted += 2;
                        } else if (type == 1L && nextType == 7L) {
                            descr |= 0x40L;
                            argsHaventBeenCounted += 2;
                        } else {
                            descr |= 0x80L;
                            argsHaventBeenCounted += 2;
                        }
                    }

                    // classifying the second group of parts
                    if (argsHaventBeenCounted <= lastArgumentIndex) {
                        // Same rule as the first group, shifted into the 0x100 to 0x800 field.
                        final long type = ((NativeInt) analyzer.getParts().get(argsHaventBeenCounted)).getValue();

                        final long nextType = (argsHaventBeenCounted < lastArgumentIndex ?
                                ((NativeInt) analyzer.getParts().get(argsHaventBeenCounted + 1)).getValue() : 1L);

                        if (type == 2L || (type == 1L && nextType == 1L)) {
                            descr |= 0x100L;
                            ++argsHaventBeenCounted;
                        } else if (type == 7L && nextType == 7L) {
                            descr |= 0x200L;
                            argsHaventBeenCounted += 2;
                        } else if (type == 1L && nextType == 7L) {
                            descr |= 0x400L;
                            argsHaventBeenCounted += 2;
                        } else {
                            descr |= 0x800L;
                            argsHaventBeenCounted += 2;
                        }
                    }

                    // classifying the third group of parts
                    if (argsHaventBeenCounted <= lastArgumentIndex) {
                        final long type = ((NativeInt) analyzer.getParts().get(argsHaventBeenCounted)).getValue();

                        final long nextType = (argsHaventBeenCounted < lastArgumentIndex ?
                                ((NativeInt) analyzer.getParts().get(argsHaventBeenCounted + 1)).getValue() : 1L);

                        if (type == 2L || (type == 1L && nextType == 1L)) {
                            descr |= 0x1000L;
                            ++argsHaventBeenCounted;
                        } else if (type == 7L && nextType == 7L) {
                            descr |= 0x2000L;
                            argsHaventBeenCounted += 2;
                        } else if (type == 1L && nextType == 7L) {
                            descr |= 0x4000L;
                            argsHaventBeenCounted += 2;
                        } else {
                            descr |= 0x8000L;
                            argsHaventBeenCounted += 2;
                        }
                    }

                    // classifying the fourth group of parts
                    if (argsHaventBeenCounted <= lastArgumentIndex) {
                        // The last group uses the 0x10000 to 0x80000 field. It does not advance
                        // the index, since no fifth group is examined.
                        final long type = ((NativeInt) analyzer.getParts().get(argsHaventBeenCounted)).getValue();

                        final long nextType = (argsHaventBeenCounted < lastArgumentIndex ?
                                ((NativeInt) analyzer.getParts().get(argsHaventBeenCounted + 1)).getValue() : 1L);

                        if (type == 2L || (type == 1L && nextType == 1L)) {
                            descr |= 0x10000L;
                        } else if (type == 7L && nextType == 7L) {
                            descr |= 0x20000L;
                        } else if (type == 1L && nextType == 7L) {
                            descr |= 0x40000L;
                        } else {
                            descr |= 0x80000L;
                        }
                    }
                    // Tags beyond the fourth group do not affect the result.
                    return (int) descr;
                }
            } else if (p instanceof FloatArgument) {
                // FloatArgument values get the same 8-byte ladder as integer-only composites:
                // 0x18, 0x118, 0x1118, 0x11118.
                long result = 0x18L;
                if (byteSize <= 8) {
                    return (int) result;
                }
                result |= 0x100L;
                if (byteSize <= 16) {
                    return (int) result;
                }
                result |= 0x1000L;
                if (byteSize <= 24) {
                    return (int) result;
                }
                result |= 0x10000L;
                if (byteSize <= 32) {
                    return (int) result;
                }
                return 0;
            }

            return 0;
        } else {
            // Composites and FloatArgument values with a size of 0 or over 32 bytes are reported
            // as 5; everything else, including null, as 0.
            if (p instanceof CompositeArgument || p instanceof FloatArgument) {
                return 5;
            }
            return 0;
        }
    }

    /**
     * Converts <code>arguments</code> to the sequence that will be passed into native side,
     * each argument preceded by its type id.
     * @param arguments arguments to be converted.
     * @return converted arguments.
     */
    static Parameter[] encodeParameters(Parameter[] arguments) throws CloneNotSupportedException {
        // The layout is: argument count, then per argument either id plus argument, tag 6 plus the
        // encodeArgument parts, or 5 plus byte size plus argument.
        List encodedParameters = new LinkedList();
        // A null argument array encodes as a lone count of 0.
        if (arguments == null) {
            encodedParameters.add(new UnsignedInt(0));
        } else {
            int numArguments = arguments.length;
            encodedParameters.add(new UnsignedInt(numArguments));

            for (int i = 0; i < numArguments; i++) {
                Parameter argument = arguments[i];
                final int typeId = getTypeId(argument);

                // getTypeId is the only gate here. encodeArgument still decides by size and class
                // and may return null.
                if (typeId == 5) {
                    // Composite arguments are split into typed parts when possible;
                    // otherwise they are passed together with their size.
                    final List parts = encodeArgument(argument, false);

                    if (parts != null) {
                        encodedParameters.add(new UnsignedInt(6));
                        encodedParameters.addAll(parts);
                    } else {
                        // The fallback keeps id 5 and adds the byte size, so the native side
                        // learns the length of the raw value that follows.
                        int argByteSize = argument.getSize();
                        encodedParameters.add(new UnsignedInt(typeId));
                        encodedParameters.add(new UnsignedInt(argByteSize));
                        encodedParameters.add(argument);
                    }
                } else {
                    encodedParameters.add(new UnsignedInt(typeId));
                    encodedParameters.add(argument);
                }
            }
        }

        Parameter[] result = new Parameter[encodedParameters.size()];
        encodedParameters.toArray(result);
        return result;
    }

    /**
     * A static initializer cannot throw a checked exception, so a missing class becomes a
     * NoClassDefFoundError carrying the original message.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
