/*
 * Flattens a Structure's members and encodes them into a list of Int32 type markers, each followed
 * by a value unless skipValues is set. The constructor expands each PrimitiveArray member into its
 * elements. encode then walks that array and looks up each type id with
 * ParameterTypes.lookupTypeId. It writes a leading frame descriptor whose value becomes the word
 * count, and updates parameterCount, slotCount and wordCount according to the type id.
 * getWordCount reads the word count left by the last encode call.
 */
package com.jniwrapper;

/**
 * Serializer used to transfer Java structure to the native data
 */
public class ArgumentEncoder extends AbstractEncoder {
    /**
     * Count of encoded words from the most recent encode; it is written into the frame descriptor
     * and exposed through getWordCount.
     */
    private int wordCount;
    /**
     * Cursor over parameters, kept as a field so the packing loop for type 1 can advance it and
     * the outer loop then skips the members already packed.
     */
    private int index;


    /**
     * The slotCount argument is passed to the superclass as its size. Example: members scalar A, a
     * PrimitiveArray of length 3, and scalar B give count 5 and the flattened array A, element 0,
     * element 1, element 2, B.
     */
    public ArgumentEncoder(Structure param, int slotCount, boolean skipValues) {
        super(param.getMembers(), slotCount, skipValues);
        int count = 0;
        boolean hasArray = false;
        for (int i = 0; i < parameters.length; i++) {
            Parameter p = parameters[i];
            if (p instanceof PrimitiveArray) {
                hasArray = true;
                count += ((PrimitiveArray) p).getLength();
            } else {
                count++;
            }
        }
        // The array is rebuilt only when some member is a PrimitiveArray. Otherwise
        // the members are used as they are.
        if (hasArray) {
            Parameter[] array = new Parameter[count];
            // The local index here is a write cursor into the new array, separate from the index
            // field.
            for (int i = 0, index = 0; i < parameters.length; i++) {
                Parameter p = parameters[i];
                if (p instanceof PrimitiveArray) {
                    PrimitiveArray pa = (PrimitiveArray) p;
                    for (int j = 0; j < pa.getLength(); j++) {
                        array[index++] = pa.getElement(j);
                    }
                } else {
                    array[index++] = parameters[i];
                }
            }
            parameters = array;
        }
    }

    public static int getWordCount(ArgumentEncoder encoder) {
        return encoder.wordCount;
    }

    public final boolean encode() {
        // The counters are reset but encodedValues is not cleared, so entries from an earlier call
        // stay ahead of the new ones.
        wordCount = parameterCount = slotCount = 0;
        final Int32 frameDescriptor =
                new Int32(); // first value - the number of encoded words, set when encoding is done.
        encodedValues.add(frameDescriptor);
        Int64 frame;
        Int32 lframe;
        byte[] bytes;
        for (index = 0; index < parameters.length; index++) {
            int parameterCode = ParameterTypes.lookupTypeId(parameters[index], ParameterTypes.typeIdMap);
            switch (parameterCode) {
            // Ids -1, 0 and 2 share one path, adding one parameter, one slot and one word each.
            case -1:
            case 0:
            case 2:
                // the parameter itself is passed, marked with type code 2
                parameterCount++;
                slotCount++;
                encodedValues.add(new Int32(2));
                if (!skipValues) {
                    encodedValues.add(parameters[index]);
                }
                wordCount++;
                break;
            case 1:
                // consecutive parameters of this type are packed together into one long-sized value
                parameterCount++;
                slotCount++;
                final int size = PlatformContext.getLongLength();
                // Worked example with a long length of 8 and four consecutive type-1 members of
                // native size 2: i becomes 2, 4, 6 and 8. After the fourth member, 8 + 2 exceeds
                // 8, so the loop stops with all four members in bytes and index on the fourth.
                bytes = new byte[size];
                int i = 0;
                while (i < size) {
                    if (!skipValues) {
                        final byte[] paramBuffer = Parameter.toBytes(parameters[index]);
                        System.arraycopy(paramBuffer, 0, bytes, i, paramBuffer.length);
                    }
                    i += parameters[index].getNativeSize();
                    // The loop stops at the end of the array, at a member of another type, or when
                    // the next member would overflow the long-sized buffer. Otherwise index
                    // advances, so the outer loop will not visit the packed member again.
                    if (index + 1 == parameters.length ||
                            ParameterTypes.lookupTypeId(parameters[index + 1], ParameterTypes.typeIdMap) != 1 ||
                            i + parameters[index + 1].getNativeSize() > size) {
                        break;
                    }
                    index++;
                }
                // The marker depends on how many bytes were used. Above the int length (for
                // example 8 bytes against 4) the group goes out as marker 2 with an Int64 and
                // takes an extra slot; a lone 2-byte member (i = 2) goes out as marker 1 with an
                // Int32.
                if (i > PlatformContext.getIntLength()) {
                    encodedValues.add(new Int32(2));
                    if (!skipValues) {
                        frame = new Int64();
                        frame.writeToBytes(bytes, 0);
                        encodedValues.add(frame);
                    }
                    slotCount++;
                } else {
                    encodedValues.add(new Int32(1));
                    if (!skipValues) {
                        lframe = new Int32();
                        lframe.writeToBytes(bytes, 0);
                        encodedValues.add(lframe);
                    }
                }
                wordCount++;
                break;
            case 3:
                // Type 3 yields marker 7 and one Int32 built from the value's bytes; only
                // slotCount and wordCount grow.
                encodedValues.add(new Int32(7));
                if (!skipValues) {
                    lframe = new Int32();
                    lframe.writeToBytes(Parameter.toBytes(parameters[index]), 0);
                    encodedValues.add(lframe);
                }
                slotCount++;
                wordCount++;
                break;
            case 4:
                // value is split into two 4-byte words
                bytes = Parameter.toBytes(parameters[index]);
                encodedValues.add(new Int32(7));
                if (!skipValues) {
                    lframe = new Int32();
                    lframe.writeToBytes(bytes, 0);
                    encodedValues.add(lframe);
                }
                encodedValues.add(new Int32(7));
                if (!skipValues) {
                    lframe = new Int32();
                    lframe.writeToBytes(bytes, 4);
                    encodedValues.add(lframe);
                }
                slotCount += 2;
                wordCount += 2;
                break;
            default:
                // An unknown type id stops encoding at once, leaving encodedValues partly filled
                // and the frame descriptor's value unset.
                return false;
            }
        }
        frameDescriptor.setValue(wordCount);
        return true;
    }
}
