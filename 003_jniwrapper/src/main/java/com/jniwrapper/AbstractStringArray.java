package com.jniwrapper;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Base class for parameters that keep a list of zero-terminated strings in a single buffer.
 * The list is terminated by an empty string.
 */
abstract class AbstractStringArray extends Parameter {

    /**
     * Pointer to this parameter, created on first use.
     */
    private ObjectPointer delegate = null;

    /**
     * Number of elements.
     */
    private final int elementCount;

    /**
     * Defines the number of bytes that is used to encode single element of string
     */
    private final int elementSize;

    /**
     * The storage size in bytes as requested by the subclass. findTerminator never scans past it.
     */
    private int size;

    /**
     * Creates new instance and initializes the parameters with <code>String</code>.
     *
     * @param s           an array of <code>String</code>
     * @param storageSize size of the storage to allocate, bytes
     * @param elementSize number of bytes that is used to encode a single element
     */
    protected AbstractStringArray(final String[] s, int storageSize, final int elementSize) {
        super(new RawByteArray(storageSize), 0);
        this.elementSize = elementSize;
        // The element count comes from the requested storage. For example, 2048 bytes of 2-byte
        // characters give 1024 elements.
        this.elementCount = storageSize / elementSize;
        this.size = storageSize;

        final int count = s.length;
        // One extra slot holds the empty string that terminates the list.
        final byte[][] encoded = new byte[count + 1][];
        // From here on, storageSize is the byte length of the encoded strings. The buffer size,
        // element count and size were already fixed from the requested value, so the encoded
        // strings must fit in that buffer.
        storageSize = 0;
        for (int i = 0; i < count; i++) {
            encoded[i] = encode(s[i]);
            storageSize += encoded[i].length;
        }
        encoded[count] = encode(""); // terminator
        storageSize += encoded[count].length;

        // With single-byte elements, {"ab", "c"} packs into a b 0 c 0 0, which is six bytes. The
        // last zero is the terminating empty string.
        final byte[] allStrings = new byte[storageSize];
        int offset = 0;
        for (int i = 0; i <= count; i++) {
            System.arraycopy(encoded[i], 0, allStrings, offset, encoded[i].length);
            offset += encoded[i].length;
        }

        getDelegateBuffer().writeByteArray(getDelegateOffset(), allStrings);
    }

    public final int getElementCount() {
        return elementCount;
    }

    /**
     * Walks the strings from the start of the buffer until the first empty one. An empty string
     * always ends the list, so the list cannot carry an empty element.
     */
    public final String[] getStrings() {
        List strings = new LinkedList();
        int offset = getDelegateOffset();

        while (true) {
            int terminatorCharIndex = findTerminator(getDelegateBuffer(), offset);
            // findTerminator returns an index in elements, so (index + 1) * elementSize covers the
            // string plus its terminator.
            byte[] charBytes = getDelegateBuffer().readByteArray(offset, (terminatorCharIndex + 1) * elementSize);
            String str = decode(charBytes);

            if (str.equals("")) {
                break;
            }

            strings.add(str);
            offset += charBytes.length;
        }

        // LinkedList.toArray returns Object[], so the elements are copied into a String[].
        final Object[] o = strings.toArray();
        final String[] array = new String[o.length];
        System.arraycopy(o, 0, array, 0, o.length);
        return array;
    }

    /**
     * Returns size of the single element of the string.
     */
    protected final int getElementSize() {
        return elementSize;
    }

    /**
     * Finds terminator of the string.
     *
     * @param memory      memory containing the string
     * @param startOffset offset to the string
     * @return index of the terminator character (relative
     *         to the <code>startOffset</code>)
     */
    protected abstract int findTerminator(MemoryAccessor memory, int startOffset);

    public final int getSize() {
        return size;
    }

    /**
     * Returns the storage size of the pointer to this parameter.
     *
     * @return size of the pointer in memory
     */
    protected final int getStorageSize() {
        // This parameter is passed by address, so its storage size is that of the pointer, not of
        // the string buffer.
        return getOrCreateDelegate().getStorageSize();
    }

    /**
     * Returns the pointer that is passed in place of this parameter.
     *
     * @return pointer to this parameter
     */
    protected final Parameter getPassedParameter() {
        return getOrCreateDelegate();
    }

    /**
     * Returns the pointer to this parameter. Creates the pointer if necessary.
     *
     * @return pointer to this parameter
     */
    private ObjectPointer getOrCreateDelegate() {
        // The pointer is created once and then reused, so every caller sees the same
        // ObjectPointer.
        if (delegate == null) {
            delegate = new ObjectPointer(this);
        }
        return delegate;
    }


    /**
     * Writes the pointer to the memory unless called from the "get" method.
     *
     * @param memory  memory
     * @param offset  offset to the value in the memory
     * @param isFirst <code>true</code> if this method was called from the "get" method.
     */
    final void readNested(final MemoryAccessor memory, int offset, final boolean isFirst) {
        if (!isFirst) {
            getOrCreateDelegate().readIndirect(memory, offset, false);
        }
    }

    /**
     * <p/>Oposite to the {@link #readNested}</p>
     * <p/>Reads this parameter itself if <code>isFirst</code> is set, otherwise reads through the pointer.</p>
     *
     * @param memory  memory
     * @param offset  offset to the value in the memory
     * @param isFirst <code>true</code> if this method was called from the "set" method.
     */
    final void writeNested(final MemoryAccessor memory, int offset, final boolean isFirst) {
        if (isFirst) {
            super.writeIndirect(memory, offset, true);
        } else {
            getOrCreateDelegate().writeIndirect(memory, offset, false);
        }
    }

    /**
     * Copies the strings from <code>this</code> memory to the <code>memory</code> at <code>offset</code>.
     *
     * @param memory memory to write to
     * @param offset offset to value in memory
     */
    public final void writeValue(MemoryAccessor memory, int offset, final boolean isFirst) {
        int start = getDelegateOffset();
        int terminatorIndex;
        do {
            terminatorIndex = findTerminator(getDelegateBuffer(), start);
            // Copies one string at a time, terminator included. The loop stops after copying the
            // empty string, whose terminator index is 0, so the copy keeps the list terminator.
            memory.writeByteArray(offset, getDelegateBuffer().readByteArray(start, (terminatorIndex + 1) * elementSize));
            offset += (terminatorIndex + 1) * elementSize;
            start += (terminatorIndex + 1) * elementSize;
        } while (terminatorIndex > 0);
    }

    /**
     * This copies the strings from <code>memory</code> at <code>offset</code> to <code>this</code>.
     *
     * @param memory memory to read from
     * @param offset offset to value in memory
     */
    public final void readValue(MemoryAccessor memory, int offset, final boolean isFirst) {
        int start = getDelegateOffset();
        int terminatorIndex;
        do {
            // Scans the source memory, but each scan is limited by this array's own size.
            terminatorIndex = findTerminator(memory, offset);
            getDelegateBuffer().writeByteArray(start, memory.readByteArray(offset, (terminatorIndex + 1) * elementSize));
            offset += (terminatorIndex + 1) * elementSize;
            start += (terminatorIndex + 1) * elementSize;
        } while (terminatorIndex > 0);
    }

    /**
     * Equality and hashCode depend only on the decoded strings. Two arrays with different buffer
     * sizes but the same strings are equal.
     */
    public boolean equals(final Object obj) {
        if (obj instanceof AbstractStringArray) {
            final AbstractStringArray stringArray = (AbstractStringArray) obj;
            return Arrays.equals(getStrings(), stringArray.getStrings());
        }

        return super.equals(obj);
    }

    public int hashCode() {
        return Arrays.hashCode(getStrings());
    }

    /**
     * Encodes a single string as a byte array using the format of a concrete parameter implementation.
     *
     * @param element string to be encoded
     * @return encoded representation of the string
     */
    protected abstract byte[] encode(String element);

    /**
     * Decodes a single string from a byte array.
     *
     * @param array byte array containing the string to be decoded
     * @return the decoded string
     */
    protected abstract String decode(byte[] array);

}
