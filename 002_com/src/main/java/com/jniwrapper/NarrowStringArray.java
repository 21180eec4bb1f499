package com.jniwrapper;

/**
 * A narrow string array.
 */
public final class NarrowStringArray extends AbstractStringArray {

    /**
     * A single zero byte terminates each narrow string.
     */
    private static final int terminatorLength = 1;
    private static final byte[] terminator = new byte[terminatorLength];

    static {
        for (int i = 0; i < terminator.length; i++) {
            terminator[i] = 0;
        }
    }

    /**
     * Creates an empty narrow string array of a default size.
     */
    public NarrowStringArray() {
        this(1024);
    }

    private NarrowStringArray(int length) {
        this(new String[0], 1024);
    }

    /**
     * Creates a narrow string array with the provided contents.
     * <code>elementCount</code> values is used only for setting buffer size.
     *
     * @param elements Elements of the array.
     * @param elementCount Number of elements in the array.
     */
    public NarrowStringArray(String[] elements, int elementCount) {
        // With 1-byte chars, elementCount is also the buffer size in bytes, so 1024 gives a
        // 1024-byte buffer.
        super(elements, elementCount * terminatorLength, terminatorLength);
    }

    private NarrowStringArray(NarrowStringArray that) {
        this(that.getStrings(), that.getElementCount());
    }

    /**
     * Stops at the first zero byte or after getElementCount bytes, whichever comes first.
     */
    protected final String decodeString(byte[] bytes) {
        int i = 0;
        for (; i < getElementCount(); i++) {
            if (bytes[i] == 0) {
                break;
            }
        }

        return new String(bytes, 0, i);
    }

    protected final byte[] encodeString(String value) {
        if (value.length() == 0) {
            return (byte[]) terminator.clone();
        }
        // Uses the platform default charset, so one character may take several bytes.
        byte[] bytes = value.getBytes();
        byte[] result = new byte[bytes.length + terminatorLength];
        System.arraycopy(bytes, 0, result, 0, bytes.length);
        System.arraycopy(terminator, 0, result, bytes.length, terminator.length);
        return result;
    }

    /**
     * Copies the decoded strings into a new buffer with the same element count.
     */
    public final Object clone() {
        return new NarrowStringArray(this);
    }

    /**
     * Scans at most size() bytes from offset. Returns size() when no zero byte is found.
     */
    protected final int measureString(BufferAccessor memory, int offset) {
        for (int i = offset; i < offset + size(); i++) {
            if (memory.readByte2(i) == 0) {
                return i - offset;
            }
        }
        return size();
    }
}
