/*
 * Turns a structure's members into a flat list of Int32 type codes, each followed by its value,
 * while counting the 8-byte chunks and separate double slots the layout needs. The constructor
 * flattens array members into their elements; buildEntries walks that list, packs small members
 * into the current chunk, and returns false once a member cannot be placed or chunks plus doubles
 * exceed the limit of 2. A leading value count is filled in only when the walk finishes.
 */
package com.jniwrapper;

/**
 * Marshaller for structures
 * 
 */
public class StructureMarshaller extends ParameterSequence {
    /**
     * Number of code and value pairs emitted; written into the leading Int32 at the end.
     */
    private int valueCount;
    /**
     * Bytes already used in the current 8-byte chunk, from 0 to 8; it counts bytes, not bits.
     */
    private int bitOffset;
    private int paramIndex;
    /**
     * Holds structure.getSize(); narrow members are padded only when it is at least 4.
     */
    private int packing;

    public StructureMarshaller(Structure structure, int offset, boolean omitValues) {
        super(structure.getMembers(), 2, omitValues);
        packing = structure.getSize();
        int count = 0;
        int i;
        boolean hasArray = false;
        // Counts the flattened length: members Int32, an array of 3 and Int8 give 1 + 3 + 1 = 5.
        for (i = 0; i < parameters.length; ++i) {
            if (parameters[i] instanceof PrimitiveArray) {
                count += ((PrimitiveArray) parameters[i]).getLength();
                hasArray = true;
            } else {
                ++count;
            }
        }

        // The array is rebuilt only when it holds array members.
        if (hasArray) {
            Parameter[] parameters2 = new Parameter[count];
            int shift = 0;
            for (i = 0; i < parameters.length; ++i) {
                if (parameters[i] instanceof PrimitiveArray) {
                    PrimitiveArray array = (PrimitiveArray) parameters[i];
                    for (int j = 0; j < array.getLength(); ++j, ++shift) {
                        parameters2[shift] = array.getElement(j);
                    }
                } else {
                    parameters2[shift++] = parameters[i];
                }
            }

            parameters = parameters2;
        }
    }

    public final boolean buildEntries() {
        valueCount = 0;
        bitOffset = 0;
        chunkCount = 0;
        doubleCount = 0;
        Int32 sizeParameter = new Int32();
        // Added before any member so it leads this call's entries; its value is set only when the
        // loop completes.
        entries.add(sizeParameter);

        for (paramIndex = 0; paramIndex < parameters.length; paramIndex++) {
            StructureMarshaller marshaller = this;
            int parameterCount = this.parameters.length;
            boolean valid = false;
            int typeId;
            // A type id with no case here leaves valid false, which ends the walk with false.
            switch (typeId = ParameterTypes.lookupTypeId(marshaller.parameters[marshaller.paramIndex], TypeSignature.typeCodes)) {
                case -2:
                    // A run of consecutive BitFields is handled once, through the last one, whose
                    // storage bytes are each emitted with code 7.
                    while (paramIndex + 1 < parameterCount && parameters[paramIndex + 1] instanceof BitField) {
                        ++paramIndex;
                    }
                    BitField bitField = (BitField) parameters[paramIndex];
                    byte[] bitFieldBytes = Parameter.toBytes(bitField.getStorage());
                    for (int i = 0; i < bitFieldBytes.length; ++i) {
                        entries.add(new Int32(7));
                        if (!omitValues) {
                            entries.add(new Int8(bitFieldBytes[i]));
                        }
                        ++valueCount;
                    }

                    // the bytes complete an 8-byte chunk
                    bitOffset += bitFieldBytes.length;
                    // For 4 storage bytes at offset 6 the sum is 10: one chunk is counted and 2
                    // bytes carry into the next.
                    if (bitOffset >= 8) {
                        ++chunkCount;
                        bitOffset -= 8;
                    }
                    valid = true;
                    break;
                case -1:
                case 0:
                case 2:
                    // These members need a whole chunk, so they are rejected unless the current
                    // chunk is empty; each completes one chunk by itself.
                    if(bitOffset != 0) {
                        break;
                    }
                    ++chunkCount;
                    entries.add(new Int32(2));
                    if (!omitValues) {
                        entries.add(parameters[paramIndex]);
                    }
                    ++valueCount;
                    valid = true;
                    break;
                case 1:
                case 8:
                case 7:
                    int typeCode = typeId;
                    int paramSize = marshaller.parameters[marshaller.paramIndex].getNativeSize();
                    // A small member followed by anything but another 1, 7 or 8 member becomes
                    // code 1, padded to the next 4-byte boundary or to 8 past the middle: at
                    // offset 0 an Int8 takes 4 bytes, at offset 5 a 2-byte member takes 3.
                    if (marshaller.packing >= 4 && marshaller.bitOffset + paramSize < 8 && marshaller.paramIndex + 1 < marshaller.parameters.length) {
                        switch (ParameterTypes.lookupTypeId(marshaller.parameters[marshaller.paramIndex + 1], TypeSignature.typeCodes)) {
                            case 7:
                            case 8:
                            case 1:
                                break;
                            default:
                                typeCode = 1;
                                paramSize = marshaller.bitOffset >= 4 ? 8 - marshaller.bitOffset : 4 - marshaller.bitOffset;
                        }
                    }
                    marshaller.bitOffset += paramSize;
                    marshaller.entries.add(new Int32(typeCode));
                    if (!marshaller.omitValues) {
                        marshaller.entries.add(marshaller.parameters[marshaller.paramIndex]);
                    }
                    ++marshaller.valueCount;
                    valid = true;
                    break;
                case 3:
                    // Two adjacent type 3 members are joined into one DoubleFloat sent with code
                    // 4, after closing any partly filled chunk.
                    if (marshaller.paramIndex + 1 < marshaller.parameters.length) {
                        int nextTypeId = ParameterTypes.lookupTypeId(marshaller.parameters[marshaller.paramIndex + 1], TypeSignature.typeCodes);
                        if (nextTypeId == 3) {
                            if (marshaller.bitOffset != 0) {
                                marshaller.bitOffset = 0;
                                ++marshaller.chunkCount;
                            }
                            marshaller.entries.add(new Int32(4));
                            if (!marshaller.omitValues) {
                                // The pair goes through one 8-byte array, the first member at
                                // offset 0 and the second at 4; the extra paramIndex step skips
                                // the second member and both count as one value.
                                byte[] dbuffer = new byte[8];
                                marshaller.parameters[marshaller.paramIndex].readFromBytes(dbuffer, 0);
                                marshaller.parameters[marshaller.paramIndex + 1].readFromBytes(dbuffer, 4);
                                DoubleFloat doubleParameter = new DoubleFloat();
                                doubleParameter.writeToBytes(dbuffer, 0);
                                marshaller.entries.add(doubleParameter);
                            }
                            ++marshaller.paramIndex;
                            ++marshaller.doubleCount;
                            ++marshaller.valueCount;

                            valid = true;
                            break;
                        }
                        if(marshaller.bitOffset < 8 && (nextTypeId == 1 || nextTypeId == 8)) {
                            marshaller.bitOffset += marshaller.parameters[marshaller.paramIndex].getNativeSize();
                            marshaller.entries.add(new Int32(1));
                            if (!marshaller.omitValues) {
                                marshaller.entries.add(marshaller.parameters[marshaller.paramIndex]);
                            }
                            ++marshaller.valueCount;

                            valid = true;
                            break;
                        }
                        // A type 3 member followed by a type 4 member leaves valid false, so the
                        // structure is rejected.
                        if(marshaller.bitOffset < 8 && nextTypeId == 4) {
                            break;
                        }
                    }
                    // At offset 4 the member fills the upper half of the chunk as code 1;
                    // otherwise any partial chunk is closed and the member takes a separate double
                    // slot under its own code.
                    if (marshaller.bitOffset == 4) {
                        marshaller.bitOffset += marshaller.parameters[marshaller.paramIndex].getNativeSize();
                        marshaller.entries.add(new Int32(1));
                        if (!marshaller.omitValues) {
                            marshaller.entries.add(marshaller.parameters[marshaller.paramIndex]);
                        }
                    } else {
                        marshaller.chunkCount += marshaller.bitOffset > 0 ? 1 : 0;
                        marshaller.bitOffset = 0;
                        ++marshaller.doubleCount;
                        marshaller.entries.add(new Int32(typeId));
                        if (!marshaller.omitValues) {
                            marshaller.entries.add(marshaller.parameters[marshaller.paramIndex]);
                        }
                    }
                    ++marshaller.valueCount;
                    valid = true;
                    break;
                case 4:
                    // Type 4 members take their own double slot and are accepted only at a chunk
                    // boundary.
                    if (marshaller.bitOffset != 0) {
                        break;
                    }
                    marshaller.entries.add(new Int32(typeId));
                    if (!marshaller.omitValues) {
                        marshaller.entries.add(marshaller.parameters[marshaller.paramIndex]);
                    }
                    ++marshaller.doubleCount;
                    ++marshaller.valueCount;
                    valid = true;
                    break;
            }
            // A member that runs past the chunk end is rejected rather than split.
            if (!valid || bitOffset > 8) {
                return false;
            }
            if (bitOffset == 8) {
                ++chunkCount;
                bitOffset = 0;
            }
            // With limit 2, three type 4 members fail here on the third, since doubleCount reaches
            // 3.
            if ((chunkCount + doubleCount) > limit) {
                return false;
            }
        }
        sizeParameter.setValue(valueCount);
        // A partly filled last chunk still occupies a whole chunk and is counted against the
        // limit.
        if (bitOffset > 0) {
            ++chunkCount;
            bitOffset = 0;
            if ((chunkCount + doubleCount) > limit) {
                return false;
            }
        }
        return true;
    }
}
