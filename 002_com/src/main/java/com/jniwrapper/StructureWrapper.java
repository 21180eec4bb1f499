/*
 * Encodes native call parameters into a flat NativeObject array: a leading count, then for each
 * parameter a type code followed by its value. Structures and unions whose size is 1 to 16 bytes
 * and a multiple of 4 are broken into register-slot operations by StructEncoder or ArrayEncoder,
 * or passed as a sized buffer when analysis fails. getTypeCode3 runs the same analysis to build a
 * bit-flag code for how a structure or union of up to 16 bytes is passed. The encoders classify
 * members through typeCodes2, while containsOnlyDirect and containsOnlyFloat use the narrower
 * inherited typeCodes. Each encoder counts integer and float slots against a cap of 2.
 */
package com.jniwrapper;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This class provides methods to encode parameter types
 * into the representation suitable for the native code.
 */
public final class StructureWrapper extends ParameterTypes {

    // type codes with structures
    protected final static Map typeCodes2 = new HashMap();

    // checks that no member is a floating point value
    private static boolean containsOnlyDirect(NativeObject[] members) {
        // Recurses into nested structures and arrays; an unregistered member (-1) or a floating
        // point code (3 or 4) fails, and an empty member list passes.
        for (int i = 0; i < members.length; i++) {
            int type = 0;

            if (members[i] instanceof Structure) {
                if (!containsOnlyDirect(((Structure)members[i]).getMembers()))
                    return false;
            } else if (members[i] instanceof ArrayValue) {
                // getElements builds a fresh copy of every element on each call.
                if (!containsOnlyDirect(((ArrayValue)members[i]).getElements()))
                    return false;
            } else if ((type = resolveType(members[i], typeCodes)) == -1 ||
                       type == 3 || type == 4) {
                return false;
            }
        }

        return true;
    }

    // checks that all members are floating point values
    private static boolean containsOnlyFloat(NativeObject[] members) {
        for (int i = 0; i < members.length; i++) {
            int type = 0;
            if (members[i] instanceof Structure) {
                if (!containsOnlyFloat(((Structure)members[i]).getMembers()))
                    return false;
            } else if (members[i] instanceof ArrayValue) {
                if (!containsOnlyFloat(((ArrayValue)members[i]).getElements()))
                    return false;
            } else if ((type = resolveType(members[i], typeCodes)) != 3 && type != 4) {
                return false;
            }
        }

        return true;
    }

    // get type code of structure
    static int getTypeCode3(NativeObject param) {
        // A null parameter is treated as size 0 and gets code 0.
        int size = param == null ? 0 : param.size();

        // empty structures are not allowed
        if (size <= 0)
            return 0;

        // only small and middle structures are allowed
        if (size > 16)
            return 0;

        // The 16-byte all-integer and all-float shortcuts return 136 (8|128) and 72 (8|64), the
        // same codes the slot analysis below gives for two integer or two float slots.
        if (param instanceof Structure) {
            // 16-byte structure of integer items
            if (size == 16 && containsOnlyDirect(((Structure)param).getMembers()))
                return 136;

            // 16-byte structure of floating point items
            if (size == 16 && containsOnlyFloat(((Structure)param).getMembers()))
                return 72;

            // perform analysis
            StructEncoder encoder = new StructEncoder((Structure)param, 2, false);
            // Aligned mode makes a float followed by a small integer-class member fail analysis
            // instead of being packed with it.
            encoder.setAligned(true);
            boolean valid = encoder.analyze();
            int intCount = encoder.getIntSlots();
            int fltCount = encoder.getFloatSlots();

            if (!valid)
                return 0;

            int opCode = 8;
            if (intCount > 0 && fltCount > 0) {
                List code = encoder.getOutput();
                // Element 0 of the output is the operation counter, so element 1 is the first
                // operation's type code; StructEncoder emits 4 there for two adjacent floats
                // packed together or for a type-4 member. 4 gives 24 (8|16), anything else 40
                // (8|32).
                long type = ((Int32)code.get(1)).getValue();

                if (type == 4) { // two floats packed in one slot
                    opCode = 24;
                } else {
                    opCode = 40;
                }
            } else if (fltCount > 0) { // float registers used
                // One float slot gives 9 (8|1), two give 72 (8|64).
                opCode = 8 | (fltCount == 2 ? 64 : 1);
            } else if (intCount > 0) { // integer registers used
                // One integer slot gives 12 (8|4), two give 136 (8|128).
                opCode = 8 | (intCount == 2 ? 128 : 4);
            }

            // With no slots counted the code stays 8.
            return opCode;
        } else if (param instanceof Union) { // union
            ArrayEncoder encoder = new ArrayEncoder((Union)param, 2, false);
            boolean valid = encoder.analyze();

            if (!valid)
                return 0;

            int opCode = 8;
            int intCount = encoder.getIntSlots();
            int fltCount = encoder.getFloatSlots();

            // Over 8 bytes the flag is picked in priority order; e.g. intCount 1 and fltCount 2
            // skip the first test and give 72 (8|64).
            if (param.size() > 8) {
                if (intCount > 1)
                    opCode |= 128;
                else if (fltCount > 1)
                    opCode |= 64;
                else if (intCount > 0)
                    opCode |= 32;
                else
                    opCode |= 16;
            } else {
                // Up to 8 bytes, any integer slot gives 12, otherwise 9.
                if (intCount > 0)
                    opCode |= 4;
                else
                    opCode |= 1;
            }

            return opCode;
        }

        // Anything that is neither a structure nor a union gets 0.
        return 0;
    }

    // encode parameters into a list
    static NativeObject[] encodeParameters(NativeObject[] params) {
        List paramList = new LinkedList();

        // null parameters are allowed
        if (params == null) {
            // A null parameter array encodes as a lone count of 0.
            paramList.add(new IntValue(0));
            return (NativeObject[]) paramList.toArray(new NativeObject[paramList.size()]);
        }

        // count parameters
        int length = params.length;

        // add count of parameters to the list
        paramList.add(new IntValue(length));

        for (int i = 0; i < params.length; i++) {
            // get type of the parameter
            int type = getTypeCode(params[i]);

            // special treatment for structure or union parameter
            if (type == 5) {
                int size = 0;
                NativeObject param = params[i];
                List list = null;

                // null parameters are allowed
                size = param == null ? 0 : param.size();

                // check for structure/union
                if (size > 0 && size <= 16 && size % 4 == 0) {
                    // use structure analyzer
                    if (param instanceof Structure) {
                        // A 16-byte all-integer structure is copied as two raw 8-byte halves,
                        // giving the list [2 operations, code 2, bytes 0-7, code 2, bytes 8-15].
                        if (size == 16 && containsOnlyDirect(((Structure)param).getMembers())) {
                            byte[] bytes = NativeObject.toBytes(param);

                            EightByteBlock block1 = new EightByteBlock();
                            block1.readBytes(bytes, 0);
                            EightByteBlock block2 = new EightByteBlock();
                            block2.readBytes(bytes, 8);

                            list = new LinkedList();
                            list.add(new Int32(2));
                            list.add(new Int32(2));
                            list.add(block1);
                            list.add(new Int32(2));
                            list.add(block2);
                        } else if (size == 16 && containsOnlyFloat(((Structure)param).getMembers())) {
                            byte[] bytes = NativeObject.toBytes(param);

                            EightByteBlock block1 = new EightByteBlock();
                            block1.readBytes(bytes, 0);
                            EightByteBlock block2 = new EightByteBlock();
                            block2.readBytes(bytes, 8);

                            list = new LinkedList();
                            list.add(new Int32(2));
                            // Same split as above, but each half carries float code 4.
                            list.add(new Int32(4));
                            list.add(block1);
                            list.add(new Int32(4));
                            list.add(block2);
                        } else {
                            StructEncoder encoder = new StructEncoder((Structure)param, 2, false);
                            // A failed analysis leaves list null, so the structure falls back to
                            // being passed as a buffer.
                            if (encoder.analyze()) {
                                list = encoder.getOutput();
                            }
                        }
                    } else if (param instanceof Union) { // use union parser
                        ArrayEncoder encoder = new ArrayEncoder((Union)param, 2, false);
                        if (encoder.analyze())
                            list = encoder.getOutput();
                    }
                }

                // unable to analyze structure, try to place it in buffer
                if (list == null) {
                    // Buffer fallback emits code 5, the byte size and the object itself.
                    paramList.add(new IntValue(type));
                    paramList.add(new IntValue(param.size()));
                    paramList.add(param);
                } else {
                    // Code 6 marks an analyzed aggregate; the encoder output that follows starts
                    // with its own operation count.
                    paramList.add(new IntValue(6));
                    paramList.addAll(list);
                }
            } else {
                paramList.add(new IntValue(type));
                paramList.add(params[i]);
            }
        }

        NativeObject[] encoded = new NativeObject[paramList.size()];
        paramList.toArray(encoded);

        return encoded;
    }

    static {

        // register the classes known to the structure and union encoders
        typeCodes.put(EightByteBlock.class, new Integer(2));
        // Copied after EightByteBlock is added to typeCodes. The codes added below are seen only by the
        // encoders, because containsOnlyDirect and containsOnlyFloat resolve against typeCodes.
        typeCodes2.putAll(typeCodes);
        // Bit fields get -2 so that StructEncoder gathers a run of them and emits its bytes.
        typeCodes2.put(BitField.class,        new Integer(-2));
        // In StructEncoder, codes 7 and 8 are collected into pending bytes exactly like code 1;
        // ArrayEncoder maps them to integer slots.
        typeCodes2.put(CharParameter.class,   new Integer(7));
        typeCodes2.put(ByteParam.class,       new Integer(7));
        typeCodes2.put(NativeBool.class,      new Integer(7));
        typeCodes2.put(WideString.class,      new Integer(8));
        typeCodes2.put(AnsiStringParameter.class,new Integer(8));
        typeCodes2.put(Pointer.VoidPointer.class,new Integer(8));
    }

    // encoder for structures
    private static final class StructEncoder extends AbstractEncoder {

        /**
         * Cursor over params, shared with encodeParameter2, which advances it an extra step when
         * it consumes a pair of members.
         */
        private int paramIndex;
        /**
         * Number of type/value operations emitted, written into the leading counter once analysis
         * ends.
         */
        private int opCount;
        /**
         * Bytes collected into a partly filled integer slot; a slot is counted when this reaches 8
         * or when analysis ends.
         */
        private int pendingBytes;
        private boolean aligned = false;

        // set aligned mode
        public final void setAligned(boolean iface) {
            aligned = true;
        }

        // constructor
        public StructEncoder(Structure struct, int maxInts, boolean valuesOnly) {
            super(struct.getMembers(), 2, valuesOnly);

            // expand array value parameters
            int len = 0;
            // Expands array members one level into copies of their elements, e.g. {int, array of 3
            // floats} becomes 4 entries; with no array members, len equals params.length and
            // params is kept.
            for (int i = 0; i < params.length; i++)
                if (params[i] instanceof ArrayValue)
                    len += ((ArrayValue)params[i]).getElementCount();
                else
                    len += 1;

            if (len > params.length) {
                NativeObject[] par = new NativeObject[len];

                for (int k = 0, i = 0; i < params.length; i++) {
                    if (params[i] instanceof ArrayValue) {
                        ArrayValue val = (ArrayValue)params[i];
                        for (int j = 0; j < val.getElementCount(); j++)
                            par[k++] = val.getElement(j);
                    } else {
                        par[k++] = params[i];
                    }
                }

                params = par;
            }
        }

        // perform analysis
        public final boolean analyze() {
            // Counters are reset but output is not cleared, so analyze must run only once per
            // encoder.
            opCount = 0;
            pendingBytes = 0;
            intSlots = 0;
            floatSlots = 0;

            // add operation count
            Int32 counter = new Int32();
            // The counter is added first as a placeholder and filled after the loop, keeping it at
            // output index 0.
            output.add(counter);

            // analyze parameters
            for (paramIndex = 0; paramIndex < params.length; paramIndex++) {
                // A failing member stops analysis and leaves output partial with the counter
                // unset; callers ignore output when this returns false.
                if (!encodeParameter())
                    return false;
            }

            // set parameter count
            counter.setValue(opCount);

            // check for solitary pending bytes
            if (pendingBytes > 0) {
                // Leftover pending bytes still take a whole integer slot.
                intSlots++;
                pendingBytes = 0;
            }

            return true;
        }

        // encode parameter for structure or union
        private boolean encodeParameter() {
            // After each member, pending bytes are checked; e.g. two 4-byte members collected here
            // reach exactly 8 and close one integer slot.
            if (!encodeParameter2())
                return false;

            // pending bytes must fit into a single slot
            if (pendingBytes > 8)
                return false;

            // a full slot of pending bytes
            if (pendingBytes == 8) {
                intSlots++;
                pendingBytes = 0;
            }

            // too much slots used
            return intSlots + floatSlots <= maxSlots;
        }

        // encode parameter for structure or union
        private boolean encodeParameter2() {

            // get parameter type
            int type = resolveType(params[paramIndex], typeCodes2);

            // number of parameters
            int length = params.length;

            switch (type) {

            // values collected into pending bytes
            case 1:
            case 7:
            case 8:
                // A small collected value directly followed by a code-3 float is packed with it
                // into one 8-byte block, value at offset 0 and float at offset 4, emitted as code
                // 2 yet counted as a float slot; this needs no pending bytes.
                if (pendingBytes == 0 && paramIndex + 1 < length &&
                    // will fit into 8 bytes
                    params[paramIndex].size() <= 4 &&
                    // paired with float
                    resolveType(params[paramIndex + 1], typeCodes2) == 3) {
                    output.add(new Int32(2)); // add parameter type
                    if (!skipData) {
                        byte[] bytes = new byte[8];
                        params[paramIndex].writeBytes(bytes, 0);
                        params[paramIndex + 1].writeBytes(bytes, 4);
                        EightByteBlock block = new EightByteBlock();
                        block.readBytes(bytes, 0);
                        output.add(block); // add parameter value
                    }
                    paramIndex++;
                    floatSlots++;
                    opCount++;
                    break;
                }

                // Otherwise the member's bytes add to the partly filled slot.
                pendingBytes += params[paramIndex].size();
                output.add(new Int32(type)); // add parameter type
                if (!skipData) {
                    output.add(params[paramIndex]); // add parameter value
                }
                opCount++;
                break;
            // values taking a whole integer slot
            case -1:
            case 0:
            case 2:
                // Whole-slot members cannot share a slot with pending bytes.
                if (pendingBytes != 0)
                    return false;

                intSlots++;
                output.add(new Int32(2)); // add parameter type
                if (!skipData) {
                    output.add(params[paramIndex]); // add parameter value
                }
                opCount++;
                break;
            case 3:       // floating point value
                // A float that is not the last member must pair with the next one; a lone float
                // with a later member of any other kind fails at the default case.
                if (paramIndex + 1 < length) {
                    switch (resolveType(params[paramIndex + 1], typeCodes2)) {
                    case 1:
                    case 7:
                    case 8:
                        if (aligned || params[paramIndex + 1].size() > 4)
                            return false;

                        // Pending bytes are closed into their own integer slot before the packed
                        // pair starts a new one.
                        if (pendingBytes != 0) {
                            pendingBytes = 0;
                            intSlots++;
                        }

                        output.add(new Int32(2)); // add parameter type
                        if (!skipData) {
                            byte[] bytes = new byte[8];
                            params[paramIndex].writeBytes(bytes, 0);
                            params[paramIndex + 1].writeBytes(bytes, 4);
                            EightByteBlock block = new EightByteBlock();
                            block.readBytes(bytes, 0);
                            output.add(block); // add parameter value
                        }
                        paramIndex++;
                        floatSlots++;
                        opCount++;
                        break;
                    case 3:
                        if (pendingBytes != 0) {
                            pendingBytes = 0;
                            intSlots++;
                        }

                        // Two adjacent floats are packed into 8 bytes, read back as a NativeDouble
                        // with code 4, using one float slot.
                        output.add(new Int32(4)); // add parameter type
                        if (!skipData) {
                            byte[] bytes = new byte[8];
                            params[paramIndex].writeBytes(bytes, 0);
                            params[paramIndex + 1].writeBytes(bytes, 4);

                            // create block from 8 bytes
                            NativeDouble block = new NativeDouble();
                            block.readBytes(bytes, 0);
                            output.add(block); // add parameter value
                        }
                        paramIndex++;
                        floatSlots++;
                        opCount++;
                        break;
                    default:
                        return false;
                    }
                } else {
                    // A float at the end joins 1 to 4 pending bytes in the integer slot with code
                    // 1, e.g. 2 pending bytes plus a 4-byte float stay at 6 and are closed by
                    // analyze; otherwise pending bytes are closed and the float takes a float slot
                    // under its own code.
                    if (pendingBytes > 0 && pendingBytes <= 4) {
                        // put float right after byte arguments
                        pendingBytes += params[paramIndex].size();
                        output.add(new Int32(1)); // add parameter type
                        if (!skipData) {
                            output.add(params[paramIndex]); // add parameter value
                        }
                    } else {
                        intSlots += pendingBytes > 0 ? 1 : 0;
                        pendingBytes = 0;
                        floatSlots++;
                        output.add(new Int32(type));
                        if (!skipData) {
                            output.add(params[paramIndex]); // add parameter value
                        }
                    }

                    opCount++;
                }
                break;
            case 4:
                // A code-4 value needs an empty pending slot.
                if (pendingBytes != 0)
                    return false;

                output.add(new Int32(type)); // add parameter type
                if (!skipData) {
                    output.add(params[paramIndex]); // add parameter value
                }
                floatSlots++;
                opCount++;
                break;
            case -2:         // bit field
                // Skips to the last bit field of a consecutive run and emits that field's backing
                // memory, one code-7 byte operation per byte.
                while (paramIndex + 1 < length && params[paramIndex + 1] instanceof BitField) {
                    paramIndex++;
                }

                byte[] bytes = NativeObject.toBytes(((BitField)params[paramIndex]).getMemory());
                length = bytes.length;

                for (int i = 0; i < length; i++) {
                    output.add(new Int32(7));
                    if (!skipData) {
                        output.add(new ByteParam(bytes[i])); // add parameter value
                    }
                    opCount++;
                }

                // Bytes past a full slot carry over, e.g. 4 pending plus 6 new bytes count one
                // integer slot and leave 2 pending.
                if (length + pendingBytes >= 8) {
                    intSlots++;
                    pendingBytes = length + pendingBytes - 8;
                } else {
                    pendingBytes += length;
                }
                break;
            default:
                return false;
            }

            return true;
        }
    }

    /**
     * Encodes a union as one operation, a counter (initially 1), a type code (initially 2) and the
     * selected member, then scans every member to adjust the type and the slot counts.
     */
    private static final class ArrayEncoder extends AbstractEncoder {
        private NativeObject elementParam;

        // constructor
        public ArrayEncoder(Union struct, int maxInts, boolean valuesOnly) {
            super(struct.getMembers(), 2, valuesOnly);
            elementParam = struct.getSelected();
        }

        // perform analysis
        public final boolean analyze() {
            Int32 counter = new Int32(1);
            Int32 type = new Int32(2);
            output.add(counter);
            output.add(type);
            if (!skipData)
                output.add(elementParam);

            for (int i = 0; i < params.length; i++) {
                NativeObject param = params[i];
                int paramTyp = -1;

                // Array members get 5 and are examined below only when selected.
                if (param instanceof ArrayValue) {
                    paramTyp = 5;
                } else {
                    switch (resolveType(param, typeCodes2)) {
                    case -1:
                    case 0:
                    case 1:
                    case 2:
                    case 7:
                    case 8:
                        paramTyp = 2;
                        break;

                    case 3:
                        paramTyp = 3;
                        break;

                    case 4:
                        paramTyp = 4;
                        break;
                    }
                }

                // A member with no mapped code, a bit field for instance, fails the union.
                if (paramTyp == -1)
                    return false;

                if (paramTyp == 3 || paramTyp == 4) {
                    // Float members set the type only while no integer slot has been counted, so
                    // an integer member seen earlier keeps the integer type.
                    if (intSlots == 0) {
                        type.setValue(paramTyp);
                        floatSlots++;
                    }
                } else if (paramTyp == 5) {
                    if (params[i] != elementParam)
                        continue;

                    // The element type comes from element 0, while elementSize is the byte size of
                    // the whole array.
                    int elementType = resolveType(((ArrayValue)params[i]).getElement(0), typeCodes2);
                    int elementSize = params[i].size();

                    // An array over 8 bytes replaces the selected member in output by its
                    // elements, e.g. two 8-byte floats give counter 2 and [2, type, e0, code, e1].
                    if (elementSize > 8) {
                        int count = ((ArrayValue)params[i]).getElementCount();
                        counter.setValue(count);
                        if (!skipData) {
                            output.remove(elementParam);
                            output.add(((ArrayValue)params[i]).getElement(0));
                        }

                        for (int j = 1; j < count; j++) {
                            output.add(new Int32(elementType));
                            if (!skipData)
                                output.add(((ArrayValue)params[i]).getElement(j));
                        }
                    }

                    Class elementClass = ((ArrayValue)params[i]).getElementClass();

                    // Float arrays add a float slot (two over 8 bytes) and long-class arrays add
                    // integer slots the same way; any other element class fails.
                    if (FloatingPointParam.class.isAssignableFrom(elementClass)) {
                        if (intSlots == 0) {
                            type.setValue(elementType);
                            floatSlots++;
                        }

                        if (elementSize > 8) {
                            floatSlots++;
                        }
                    } else if (AbstractLongValue.class.isAssignableFrom(elementClass)) {
                        type.setValue(elementType);
                        intSlots++;

                        if (elementSize > 8) {
                            intSlots++;
                        }
                    } else {
                        return false;
                    }
                } else {
                    // Integer-class members force type 2 and take an integer slot.
                    type.setValue(paramTyp);
                    intSlots++;
                }
            }

            return true;
        }
    }

    // simple encoder
    private static abstract class AbstractEncoder {
        /**
         * Subclasses append to output; when skipData is true only type codes are written, and
         * every encoder built in this file passes false.
         */
        protected List      output = new LinkedList();  // output list
        protected int       intSlots = 0;               // number of int slots used
        protected int       floatSlots = 0;             // number of float slots used
        protected NativeObject params[];                   // data to process
        protected int       maxSlots;                   // maximum number of slots
        protected boolean   skipData;                   // skip data if true

        // constructor
        protected AbstractEncoder(NativeObject[] params, int maxSlots, boolean skipData) {
            this.params = params;
            this.maxSlots = maxSlots;
            this.skipData = skipData;
        }

        // return processed data
        public final List getOutput() {
            return output;
        }

        // return number of used general purpose registers
        public final int getIntSlots() {
            return intSlots;
        }

        // return number of used floating point registers
        public final int getFloatSlots() {
            return floatSlots;
        }
    }

}
