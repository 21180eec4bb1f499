package com.jniwrapper;

import java.util.LinkedList;
import java.util.List;

/**
 * Encodes parameters for the x86_64 System V calling convention. A structure or union of 1 to 16
 * bytes is split into eightbytes, each classified INTEGER or SSE from the members that lie in it,
 * and passed as pieces (code 6); larger or unclassifiable ones are passed as their size and bytes
 * (code 5).
 */
final class Linux64ParameterEncoder extends TypeCodes {
    static {
        // the C long is 8 bytes here
        TYPE_CODES.put(PointerValue.class, new Integer(2));
    }

    private static final int INTEGER = 1;
    private static final int SSE = 2;

    private Linux64ParameterEncoder() {
    }

    /**
     * Returns the classes of the eightbytes of a structure or union of 1 to 16 bytes, or null when
     * the parameter is not such an aggregate or one of its members cannot be classified.
     */
    static int[] classify(Parameter p) {
        int size = p == null ? 0 : p.getSize();
        if (!(p instanceof Aggregate) || size <= 0 || size > 16) {
            return null;
        }
        int[] classes = new int[2];
        int end = place(p, 0, classes);
        // a packed layout, smaller than the natural one, is not classified
        if (end <= 0 || end > size) {
            return null;
        }
        int count = (end + 7) / 8;
        int[] result = new int[count];
        for (int i = 0; i < count; i++) {
            // an eightbyte that only holds padding takes the INTEGER class
            result[i] = classes[i] == SSE ? SSE : INTEGER;
        }
        return result;
    }

    /**
     * Places the parameter at the next offset its natural alignment allows, merges the class of
     * each scalar into its eightbyte and returns the offset after the parameter, or -1.
     */
    private static int place(Parameter p, int offset, int[] classes) {
        int alignment = alignmentOf(p);
        if (alignment <= 0) {
            return -1;
        }
        int start = alignTo(offset, alignment);
        int end;
        if (p instanceof Structure) {
            Parameter[] members = ((Structure) p).getMembers();
            end = start;
            for (int i = 0; i < members.length && end >= 0; i++) {
                end = place(members[i], end, classes);
            }
        } else if (p instanceof CompositeParameter) {
            Parameter[] members = ((CompositeParameter) p).getMembers();
            end = start;
            for (int i = 0; i < members.length; i++) {
                int memberEnd = place(members[i], start, classes);
                if (memberEnd < 0) {
                    return -1;
                }
                end = Math.max(end, memberEnd);
            }
        } else if (p instanceof ArrayParameter) {
            Parameter[] elements = ((ArrayParameter) p).getElements();
            end = start;
            for (int i = 0; i < elements.length && end >= 0; i++) {
                end = place(elements[i], end, classes);
            }
        } else {
            int size = p.getSize();
            if (p instanceof BitField || start + size > 16) {
                return -1;
            }
            int code = getTypeCode(p);
            if (code == 5) {
                return -1;
            }
            int index = start / 8;
            classes[index] = (code == 3 || code == 4) && classes[index] != INTEGER ? SSE : INTEGER;
            end = start + size;
        }
        return end < 0 ? -1 : alignTo(end, alignment);
    }

    /**
     * Natural alignment: the largest alignment of the members of an aggregate, the element
     * alignment of an array, and the size of a scalar of 1, 2, 4 or 8 bytes; 0 otherwise.
     */
    private static int alignmentOf(Parameter p) {
        Parameter[] members;
        if (p instanceof Structure) {
            members = ((Structure) p).getMembers();
        } else if (p instanceof CompositeParameter) {
            members = ((CompositeParameter) p).getMembers();
        } else if (p instanceof ArrayParameter) {
            ArrayParameter array = (ArrayParameter) p;
            return array.getElementCount() > 0 ? alignmentOf(array.getElement(0)) : 0;
        } else {
            int size = p.getSize();
            return (size == 1 || size == 2 || size == 4 || size == 8) ? size : 0;
        }
        int alignment = 0;
        for (int i = 0; i < members.length; i++) {
            int memberAlignment = alignmentOf(members[i]);
            if (memberAlignment <= 0) {
                return 0;
            }
            alignment = Math.max(alignment, memberAlignment);
        }
        return alignment;
    }

    private static int alignTo(int offset, int alignment) {
        return (offset + alignment - 1) / alignment * alignment;
    }

    /**
     * Returns the return-value flags of a parameter: 0 unless it is a classifiable aggregate, else
     * 8 with 1 (one SSE), 4 (one INTEGER), 16 (SSE, INTEGER), 32 (INTEGER, SSE), 64 (two SSE) or
     * 128 (two INTEGER eightbytes).
     */
    static int getAlignment(Parameter p) {
        int[] classes = classify(p);
        if (classes == null) {
            return 0;
        }
        if (classes.length == 1) {
            return classes[0] == SSE ? 9 : 12;
        }
        if (classes[0] == SSE) {
            return classes[1] == SSE ? 72 : 24;
        }
        return classes[1] == SSE ? 40 : 136;
    }

    /**
     * The layout is the count, then per parameter its code and the parameter, with the size
     * between them for code 5. A classified aggregate becomes code 6, the piece count, then per
     * eightbyte code 2 (INTEGER) or 4 (SSE) and its 8 bytes.
     */
    static Parameter[] encodeParameters(Parameter[] params) {
        List items = new LinkedList();
        if (params == null) {
            items.add(new UnsignedInt(0L));
        } else {
            items.add(new UnsignedInt(params.length));
            for (int i = 0; i < params.length; i++) {
                Parameter p = params[i];
                int code = getTypeCode(p);
                if (code != 5) {
                    items.add(new UnsignedInt(code));
                    items.add(p);
                    continue;
                }
                int[] classes = classify(p);
                if (classes == null) {
                    items.add(new UnsignedInt(5));
                    items.add(new UnsignedInt(p.getSize()));
                    items.add(p);
                    continue;
                }
                byte[] bytes = new byte[classes.length * 8];
                byte[] value = Parameter.toBytes(p);
                System.arraycopy(value, 0, bytes, 0, Math.min(value.length, bytes.length));
                items.add(new UnsignedInt(6));
                items.add(new Int32(classes.length));
                for (int j = 0; j < classes.length; j++) {
                    LongArrayType piece = new LongArrayType();
                    piece.readFrom(bytes, j * 8);
                    items.add(new Int32(classes[j] == SSE ? 4 : 2));
                    items.add(piece);
                }
            }
        }
        Parameter[] result = new Parameter[items.size()];
        items.toArray(result);
        return result;
    }
}
