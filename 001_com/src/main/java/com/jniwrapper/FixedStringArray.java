package com.jniwrapper;

/**
 * A sequence of null-terminated strings.
 * The number of strings in this object may be variable, as determined by the constructor's argument.
 */
public final class FixedStringArray extends StringArrayBase {
    /**
     * One byte per character; the terminator is a single zero byte.
     */
    private static final int unitSize = 1;
    private static final byte[] terminator;

    static {
        terminator = new byte[unitSize];
        for (int i = 0; i < terminator.length; i++) {
            terminator[i] = 0;
        }
    }

    /**
     * Creates a new ascii string array with default capacity and no strings in it.
     */
    public FixedStringArray() throws CloneNotSupportedException {
        this(1024);
    }

    /**
     * Creates an empty string array with a capacity of 1024 strings.
     */
    private FixedStringArray(int capacity) throws CloneNotSupportedException {
        // The capacity argument is not used; this always builds an empty array of 1024.
        this(new String[0], 1024);
    }

    /**
     * Creates a new ascii string array with the specified capacity and strings taken from specified array.
     * @param strings list of strings to put into array.
     * @param capacity capacity of the array.
     */
    public FixedStringArray(String[] strings, int capacity) throws CloneNotSupportedException {
        super(strings, capacity * unitSize, unitSize);
    }

    private FixedStringArray(FixedStringArray value) throws CloneNotSupportedException {
        this(value.getStrings(), value.getCapacity());
    }

    protected final String decodeString(byte[] bytes) {
        int length = 0;
        // Scanning stops at the first zero byte or at capacity, whichever comes first.
        while (length < getCapacity()) {
            if (bytes[length] == 0) {
                break;
            }
            length++;
        }

        return new String(bytes, 0, length);
    }

    protected final byte[] encodeString(String string) throws CloneNotSupportedException {
        // An empty string encodes to the terminator alone, the same bytes that mark the end of the
        // sequence.
        if (string.length() == 0) {
            return (byte[]) terminator.clone();
        }

        // Uses the default charset, so the byte count can exceed the character count for non-ASCII
        // text.
        byte[] bytes = string.getBytes();
        byte[] result = new byte[bytes.length + unitSize];
        System.arraycopy(bytes, 0, result, 0, bytes.length);
        System.arraycopy(terminator, 0, result, bytes.length, terminator.length);
        return result;
    }

    /**
     * The copy is rebuilt from the decoded strings with the same capacity, so it gets its own
     * buffer.
     */
    public final Object clone() throws CloneNotSupportedException {
        return new FixedStringArray(this);
    }

    /**
     * Returns the byte length up to the first zero. If no zero occurs within getSize() bytes, it
     * returns getSize().
     */
    protected final int getStringLength(Buffer buffer, int offset) {
        for (int i = offset; i < offset + getSize(); i++) {
            byte b = buffer.readByte(i);
            if (b == 0) {
                return i - offset;
            }
        }

        return getSize();
    }
}
