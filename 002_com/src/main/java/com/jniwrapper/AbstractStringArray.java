/*
 * Stores a list of strings as consecutive terminated strings in one byte buffer, followed by an
 * extra empty string, and decodes them back. Subclasses supply the character width and the encode,
 * decode and measure rules. Reads and copies walk the block one string at a time until they reach
 * the empty one. When the array is passed unaligned, a cached Pointer built over this object is
 * used instead of its bytes.
 */
package com.jniwrapper;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Common basis of string arrays.
 * Implements storing and accessing the strings.
 */
abstract class AbstractStringArray extends NativeObject {
    /**
     * Returns the character count before the terminator at offset. Callers add one for the
     * terminator and multiply by the char size.
     */
    protected abstract int measureString(BufferAccessor memory, int offset);

    private final int charSize;
    private final int elementCount;

    private int size;
    private Pointer cache = null;

    protected AbstractStringArray(String[] strings, int size, int charSize) {
        super(new ByteArrayMemory(size), 0);
        this.charSize = charSize;
        // size is in bytes, so elementCount counts characters. A narrow array of size 1024 with
        // charSize 1 gives 1024, and a wide one of size 2048 with charSize 2 also gives 1024.
        this.elementCount = size / charSize;
        this.size = size;

        // One extra slot holds the encoded empty string that marks the end of the list.
        byte[][] encodedStrings = new byte[strings.length + 1][];
        int totalSize = 0;
        for (int i = 0; i < strings.length; i++) {
            encodedStrings[i] = encodeString(strings[i]);
            totalSize += encodedStrings[i].length;
        }

        // add terminating string
        encodedStrings[strings.length] = encodeString("");
        totalSize += encodedStrings[strings.length].length;

        // Example, narrow: {"ab", "c"} becomes a, b, 0, c, 0, 0, six bytes in all; the last zero
        // is the empty terminating string.
        byte[] byteData = new byte[totalSize];
        for (int i = 0, pos = 0; i <= strings.length; i++) {
            System.arraycopy(encodedStrings[i], 0, byteData, pos, encodedStrings[i].length);
            pos += encodedStrings[i].length;
        }

        getBuffer().writeByteArrayAt(getOffset(), byteData);
    }

    /**
     * Returns the number of elements in the array.
     *
     * @return Number of elements.
     */
    public final int getElementCount() {
        return elementCount;

    }

    /**
     * Returns the contents of the array as <code>String</code>s.
     *
     * @return Array of <code>String</code>s.
     */
    public final String[] getStrings() {
        List strings = new LinkedList();
        int position = getOffset();
        while (true) {
            // Reads one string with its terminator, (length + 1) * charSize bytes, so position
            // lands on the next string.
            byte[] buffer = getBuffer().readByteArrayOf(position, (measureString(getBuffer(), position) + 1) * charSize);
            String value = decodeString(buffer);
            // The first empty string ends the list, so an empty element in the middle also stops
            // reading at that point.
            if (value.equals("")) {
                break;
            }
            strings.add(value);
            position += buffer.length;
        }
        Object[] strs = strings.toArray();
        String[] result = new String[strs.length];
        System.arraycopy(strs, 0, result, 0, strs.length);
        return result;
    }

    protected final int getCharSize() {
        return charSize;
    }

    protected abstract byte[] encodeString(String value);

    protected abstract String decodeString(byte[] bytes);


    protected final int getAlignedSize() {
        return getDelegate().getAlignedSize();
    }

    /**
     * Returns internal representation of this parameter
     */
    protected final NativeObject resolve() {
        return getDelegate();
    }

    /**
     * Created on first use and then reused, so unaligned writes, unaligned reads and resolve all
     * share one Pointer.
     */
    private Pointer getDelegate() {
        if (cache == null) {
            cache = new Pointer(this);
        }
        return cache;
    }

    final void writeParam(BufferAccessor memory, int offset, boolean aligned) {
        if (aligned) {
            super.write(memory, offset, aligned);
        } else {
            getDelegate().write(memory, offset, false);
        }
    }

    final void readParam(BufferAccessor memory, int offset, boolean aligned) {
        if (aligned) {
            super.read(memory, offset, aligned);
        } else {
            getDelegate().read(memory, offset, false);
        }
    }

    public final void writeTo(BufferAccessor memory, int offset, boolean aligned) {
        int len;
        int oldOff = getOffset();
        // A do-while, so the final zero-length string is copied too. Each pass moves both offsets
        // by (len + 1) * charSize.
        do {
            len = measureString(getBuffer(), oldOff);
            memory.writeByteArrayAt(offset, getBuffer().readByteArrayOf(oldOff, (len + 1) * charSize));
            offset += (len + 1) * charSize;
            oldOff += (len + 1) * charSize;
        } while (len > 0);
    }

    public final void readFrom(BufferAccessor memory, int offset, boolean aligned) {
        int len;
        int oldOff = getOffset();
        do {
            len = measureString(memory, offset);
            getBuffer().writeByteArrayAt(oldOff, memory.readByteArrayOf(offset, (len + 1) * charSize));
            offset += (len + 1) * charSize;
            oldOff += (len + 1) * charSize;
        } while (len > 0);

    }

    public boolean equals(Object obj) {
        if (obj instanceof AbstractStringArray) {
            AbstractStringArray that = (AbstractStringArray) obj;
            // Compares decoded strings, so arrays with equal contents but different buffer sizes
            // are equal. hashCode hashes the same strings.
            return Arrays.equals(this.getStrings(), that.getStrings());
        }
        return super.equals(obj);
    }

    public int hashCode() {
        String[] strings = getStrings();
        return Arrays.hashCode(strings);
    }

    /**
     * Returns the size of array in bytes.
     */
    public final int size() {
        return size;
    }
}
