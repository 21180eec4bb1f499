package com.jniwrapper;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * <p/>
 * Sequence of null-terminated strings.
 */
abstract class StringArrayBase extends Parameter {
    /**
     * Pointer to this array, created on first use; alignment, unwrapping and optional reads and
     * writes go through it.
     */
    private Pointer cache = null;
    private final int capacity;
    private final int elementSize;
    private int size;

    /**
     * Creates a new string array object.
     * @param strings strings to store.
     * @param size size of the array in bytes.
     * @param elementSize size of one character in bytes.
     */
    protected StringArrayBase(String[] strings, int size, int elementSize) throws CloneNotSupportedException {
        super(MemoryBlockFactory.getInstance().allocate(size), 0);

        this.elementSize = elementSize;
        // Capacity is counted in elements, not bytes: 1024 bytes with 2-byte elements gives 512.
        this.capacity = size / elementSize;
        this.size = size;

        // One extra slot holds an encoded empty string, which marks the end of the whole sequence.
        // With one-byte elements, "ab" and "c" are stored as a,b,0,c,0,0.
        byte[][] bytesPerString = new byte[strings.length + 1][];
        int length = 0;
        for (int i = 0; i < strings.length; i++) {
            bytesPerString[i] = encodeString(strings[i]);
            length += bytesPerString[i].length;
        }
        bytesPerString[strings.length] = encodeString("");
        length += bytesPerString[strings.length].length;

        byte[] concatenatedBytes = new byte[length];

        int from = 0;
        for (int i = 0; i <= strings.length; i++) {
            System.arraycopy(bytesPerString[i], 0, concatenatedBytes, from, bytesPerString[i].length);
            from += bytesPerString[i].length;
        }

        getBuffer().writeByteArray(getOffset(), concatenatedBytes);
    }

    /**
     * Returns capacity of this string array. This number may differ from the actual number of strings stored
     * in this object.
     * @return capacity of this string array (in strings)
     */
    public final int getCapacity() {
        return capacity;
    }

    /**
     * Returns all strings in this string array.
     * @return array of strings.
     */
    public final String[] getStrings() {
        final List strings = new LinkedList();

        // Each step reads one string plus its terminator. The first empty string ends the scan, so
        // an empty string stored in the middle also ends the result.
        int currentStringStart = getOffset();
        while (true) {
            int currentStringLength = getStringLength(getBuffer(), currentStringStart) + 1;

            byte[] currentStringBytes = getBuffer().readByteArray(currentStringStart, currentStringLength * elementSize);

            String currentString = decodeString(currentStringBytes);
            if (currentString.equals("")) {
                break;
            }

            strings.add(currentString);
            // Advances by the bytes just read, terminator included.
            currentStringStart += currentStringBytes.length;
        }

        final String[] result = new String[strings.size()];
        System.arraycopy(strings.toArray(), 0, result, 0, strings.size());
        return result;
    }

    protected final int getElementSize() {
        return elementSize;
    }

    protected abstract int getStringLength(Buffer buffer, int offset);

    protected final int getAlignedSize() {
        return getCache().getAlignedSize();
    }

    protected final Parameter unwrap() {
        return getCache();
    }

    private Pointer getCache() {
        if (cache == null) {
            cache = new Pointer(this);
        }

        return cache;
    }

    /**
     * Delegates optional writing to the cache unless the flag is set.
     * @param buffer buffer that receives data
     * @param offset offset in buffer where data should be written
     * @param exception flag that suppresses writing
     */
    final void writeOptionalDelegate(Buffer buffer, int offset, boolean exception) {
        // A true flag skips the optional write entirely.
        if (!exception) {
            getCache().writeOptional(buffer, offset, false);
        }
    }

    /**
     * Reads through the superclass when the flag is set, otherwise delegates reading to cache.
     */
    final void readOptionalDelegate(Buffer buffer, int offset, boolean exception) {
        // The flag selects the source: true reads through the superclass, false through the
        // pointer.
        if (exception) {
            super.readOptional(buffer, offset, exception);
        } else {
            getCache().readOptional(buffer, offset, false);
        }
    }

    public final void write(Buffer destinationBuffer, int destinationOffset, boolean exception) {
        int currentStringStart = getOffset();

        int currentStringLength;
        // The do-while runs once more for the zero-length string, so the end marker is copied too.
        // With one-byte elements, "ab" and "c" copy 3, 2 and then 1 byte.
        do {
            currentStringLength = getStringLength(getBuffer(), currentStringStart);
            destinationBuffer.writeByteArray(destinationOffset, getBuffer().readByteArray(currentStringStart,
                    (currentStringLength + 1) * elementSize));

            destinationOffset += (currentStringLength + 1) * elementSize;
            currentStringStart += (currentStringLength + 1) * elementSize;

        } while (currentStringLength > 0);
    }

    public final void read(Buffer sourceBuffer, int sourceOffset, boolean exception) {
        int currentStringStart = getOffset();

        int currentStringLength;
        do {
            // Lengths are measured in the source buffer, and the bytes are stored from this
            // array's own offset.
            currentStringLength = getStringLength(sourceBuffer, sourceOffset);
            getBuffer().writeByteArray(currentStringStart, sourceBuffer.readByteArray(sourceOffset, (currentStringLength + 1) * elementSize));

            sourceOffset += (currentStringLength + 1) * elementSize;
            currentStringStart += (currentStringLength + 1) * elementSize;

        } while (currentStringLength > 0);
    }

    /**
     * Compares two string arrays.
     * @return <code>true</code> if and only if two string arrays contain equal strings in
     *         their string arrays; <code>false</code> otherwise.
     */
    public boolean equals(Object obj) {
        // Only the decoded strings are compared; capacity and element size are ignored. hashCode
        // uses the same strings, so the two stay consistent.
        if (obj instanceof StringArrayBase) {
            final StringArrayBase tmp = (StringArrayBase) obj;
            return Arrays.equals(getStrings(), tmp.getStrings());
        }

        return super.equals(obj);
    }

    public int hashCode() {
        return Arrays.hashCode(getStrings());
    }

    protected abstract byte[] encodeString(String string) throws CloneNotSupportedException;

    protected abstract String decodeString(byte[] bytes);

    public final int getSize() {
        return size;
    }
}
