/*
 * Holds a list of strings as one native block of encoded entries, each taking its length plus one
 * unit, followed by an empty entry that marks the end. Subclasses supply the encoding through
 * encodeString, decodeString and getStringLength, and set the unit width in elementSize. Every
 * walk over the block steps by (length + 1) * elementSize and stops at the empty entry. The
 * constructor fills the block once. getStrings decodes it back, and readFromBuffer and
 * writeToBuffer copy it entry by entry to or from another DataBuffer. Alignment, getSelf and the
 * pass-through reads and writes all go through one Pointer that wraps this object.
 */
package com.jniwrapper;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Base representation of an array of strings
 */
public abstract class AbstractStringArray extends Parameter {
    private final int count;
    private final int elementSize;
    private int size;
    private Pointer pointer = null;

    /**
     * Constructs AbstractStringArray object using specified argument
     *
     * @param strings     array of strings
     * @param elementSize size of one array element
     */
    public AbstractStringArray(String[] strings, int size, int elementSize) {
        super(new ByteArrayBuffer(size), 0);
        this.elementSize = elementSize;
        // Counts elementSize units in the block, not strings; for example, size 100 with
        // elementSize 2 gives 50.
        this.count = size / elementSize;
        this.size = size;

        // The extra slot holds the encoded empty string, which readers treat as the end marker.
        byte[][] data = new byte[strings.length + 1][];
        int bufferSize = 0;
        for (int i = 0; i < strings.length; i++) {
            data[i] = encodeString(strings[i]);
            bufferSize += data[i].length;
        }
        data[strings.length] = encodeString("");
        bufferSize += data[strings.length].length;
        byte[] buffer = new byte[bufferSize];
        int offset = 0;
        // Entries are packed back to back with no padding, the end marker last, and the whole run
        // is written in one call at this parameter's offset.
        for (int i = 0; i <= strings.length; i++) {
            System.arraycopy(data[i], 0, buffer, offset, data[i].length);
            offset += data[i].length;
        }
        getBuffer().writeByteArray(getOffset(), buffer);
    }

    /**
     * Returns size of the array
     *
     * @return size of the array
     */
    public final int getCount() {
        return count;
    }

    /**
     * Returns array of strings
     *
     * @return array of strings
     */
    public final String[] getStrings() {
        List stringList = new LinkedList();
        int offset = getOffset();
        while (true) {
            // Reads one entry. For a 3-unit string with elementSize 2 that is (3 + 1) * 2 = 8
            // bytes, and offset then moves on by those 8 bytes.
            byte[] data = getBuffer().readByteArray(offset, (getStringLength(getBuffer(), offset) + 1) * elementSize);
            String str = decodeString(data);
            // The empty end marker stops the walk and is not returned, so an empty input array
            // decodes to an empty result.
            if (str.equals("")) break;
            stringList.add(str);
            offset += data.length;
        }
        Object[] arr = stringList.toArray();
        String[] array = new String[arr.length];
        System.arraycopy(arr, 0, array, 0, arr.length);
        return array;
    }

    public final int getElementSize() {
        return elementSize;
    }

    /**
     * Returns length of the string
     *
     * @return length of the string
     */
    public abstract int getStringLength(DataBuffer buffer, int offset);

    /**
     * Returns aligned size of array data
     *
     * @return aligned size of array data
     */
    public final int getAlignedSize() {
        return getOrCreatePointer().getAlignedSize();
    }

    public final Parameter getSelf() {
        return getOrCreatePointer();
    }

    /**
     * The Pointer is created on first use and kept, so getAlignedSize, getSelf, readThrough and
     * writeThrough all share one Pointer to this array.
     */
    private Pointer getOrCreatePointer() {
        if (pointer == null) {
            pointer = new Pointer(this);
        }
        return pointer;
    }

    public final void readThrough(DataBuffer destination, int offset, boolean inputOnly) {
        // An input-only call copies nothing back.
        if (!inputOnly) {
            getOrCreatePointer().readOutput(destination, offset, false);
        }
    }

    public final void writeThrough(DataBuffer source, int offset, boolean outputOnly) {
        // Output-only writes go straight into this parameter's own storage; any other write goes
        // through the Pointer.
        if (outputOnly) {
            super.writeOutput(source, offset, outputOnly);
        } else {
            getOrCreatePointer().writeOutput(source, offset, false);
        }
    }

    public final void readFromBuffer(DataBuffer destination, int offset, boolean output) {
        int srcOffset = getOffset();
        while (true) {
            // Unlike getStrings, this loop also copies the zero-length end marker before it stops,
            // so the destination receives a complete terminated block.
            int length = getStringLength(getBuffer(), srcOffset);

            byte[] data = getBuffer().readByteArray(srcOffset, (length + 1) * elementSize);
            destination.writeByteArray(offset, data);

            offset += (length + 1) * elementSize;
            srcOffset += (length + 1) * elementSize;
            if (length <= 0) {
                break;
            }
        }
    }

    public final void writeToBuffer(DataBuffer source, int srcOffset, boolean outputOnly) {
        int destOffset = getOffset();
        while (true) {
            // The length is measured in the source buffer, so the walk depends on the source
            // ending with an empty entry.
            int length = getStringLength(source, srcOffset);
            byte[] data = source.readByteArray(srcOffset, (length + 1) * elementSize);
            getBuffer().writeByteArray(destOffset, data);

            srcOffset += (length + 1) * elementSize;
            destOffset += (length + 1) * elementSize;
            if (length <= 0) {
                break;
            }
        }

    }

    /**
     * Compares this array of strings to the specified object.
     *
     * @param o object
     * @return <code>true</code> if strings arrays are equal; <code>false</code> otherwise
     */
    public boolean equals(final Object o) {
        // Equality and the hash both depend on the decoded string content, not on the buffers, so
        // two arrays holding the same strings compare equal.
        if (o instanceof AbstractStringArray) {
            AbstractStringArray anotherObject = (AbstractStringArray) o;
            return Arrays.equals(getStrings(), anotherObject.getStrings());

        } else {
            return super.equals(o);
        }
    }

    public int hashCode() {
        String[] strings = getStrings();
        return (strings != null) ? Arrays.hashCode(strings) : 0;
    }

    public abstract byte[] encodeString(String s);

    public abstract String decodeString(byte[] data);

    public final int getNativeSize() {
        return size;
    }
}
