package com.jniwrapper;

/**
 * Extends the functionality of the <code>AbstractStringArray</code> class by enabling encoding of
 * <code>char</code> string into a byte string.
 * <br>Each <code>char</code> character is represented by a single byte/character.
 */
public final class ByteStringArray extends AbstractStringArray {

    /**
     * Number of bytes contained in a single element.
     */
    private static final int unitSize = 1;

    /**
     * Array of bytes which is used to store zerobyte string terminator.
     */
    private static final byte[] terminator;

    static {
        terminator = new byte[unitSize];
        for (int i = 0; i < terminator.length; i++) {
            terminator[i] = 0;
        }
    }

    /**
     * The default capacity is 1024 bytes, which is also 1024 elements since each element is one
     * byte.
     */
    public ByteStringArray() {
        this(1024);
    }

    private ByteStringArray(int size) {
        this(new String[0], 1024);
    }

    public ByteStringArray(final String[] s, int size) {
        // With unitSize 1, the byte size and the element count are the same number.
        super(s, size * unitSize, unitSize);
    }

    private ByteStringArray(final ByteStringArray p) {
        this(p.getStrings(), p.getElementCount());
    }

    protected final String decode(final byte[] array) {
        int count = getElementCount();
        int i = 0;
        // Stops at the first zero byte or after elementCount bytes. The bytes are decoded with the
        // platform default charset.
        while (i < count && array[i] != 0) {
            i++;
        }

        final String string = new String(array, 0, i);
        return string;
    }

    protected final byte[] encode(final String element) {
        // An empty string encodes to the one-byte terminator alone. This is what marks the end of
        // the list.
        if (element.length() == 0) {
            return (byte[]) terminator.clone();
        }

        // Uses the platform default charset plus one terminator byte. For example, "ab" becomes 3
        // bytes.
        final byte[] result = new byte[element.getBytes().length + unitSize];
        System.arraycopy(element.getBytes(), 0, result, 0, element.getBytes().length);
        System.arraycopy(terminator, 0, result, element.getBytes().length, terminator.length);
        return result;
    }

    /**
     * Creates the clone of this variable. The clone refers the copy of the
     * memory region with iddentical content.
     *
     * @return a new <code>ByteStringArray</code> which points to the copy
     *         of memory region.
     */
    public final Object clone() {
        return new ByteStringArray(this);
    }

    /**
     * Returns the index of the first zero byte relative to startOffset. If none is found within
     * getSize() bytes, it returns getSize().
     */
    protected final int findTerminator(final MemoryAccessor memory, final int startOffset) {
        for (int offset = startOffset; offset < startOffset + getSize(); offset++) {
            byte b = memory.readByte(offset);
            if (b == 0) {
                return offset - startOffset;
            }
        }

        return getSize();
    }
}
