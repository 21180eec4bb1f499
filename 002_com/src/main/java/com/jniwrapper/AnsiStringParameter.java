package com.jniwrapper;

/**
 * Represents an ANSI encoded string, also known as
 * null-terminated 8-bit character set string.
 * <code>AnsiStringParameter</code> maps onto the <code>char []</code>
 * pseudo type of C++. <br>
 *
 */
public final class AnsiStringParameter extends FixedLengthString {
    /**
     * One byte per character, so a length in characters equals a length in bytes.
     */
    private static final int unitSize;

    static {
        // Always a byte.
        unitSize = 1;
    }

    /**
     * Creates the instance of this class with an empty string value
     * and a buffer length of 256 characters.
     */
    public AnsiStringParameter() {
        this(256);
    }

    /**
     * Creates the instance of this class with the specified length of the buffer.
     * The initial string value of the parameter is empty.
     *
     * @param bufferLength a length of the inner byte buffer in bytes
     */
    public AnsiStringParameter(int bufferLength) {
        this("", bufferLength);
    }

    /**
     * Creates the instance of this class with the specified initial string
     * value.
     */
    public AnsiStringParameter(String value) {
        this(encode(value));
    }

    private AnsiStringParameter(String value, int bufferLength) {
        // Multiplying by unitSize turns a character count into bytes.
        this(encode(value), bufferLength * unitSize);
    }

    /**
     * Creates the instance of this class with the specified byte buffer of the string
     * characters. Note the characters are not encoded or decoded here.
     */
    public AnsiStringParameter(byte[] buffer) {
        // One extra unit is reserved for the null terminator, so a 5-byte array gets a 6-byte
        // buffer.
        this(buffer, buffer.length + unitSize);
    }

    private AnsiStringParameter(byte[] buffer, int bufferLength) {
        super(buffer, bufferLength, unitSize);
    }

    private AnsiStringParameter(AnsiStringParameter param) {
        // The clone gets the current string and the same buffer length.
        this(param.getValue(), param.getLength());
    }

    protected final String decode(byte[] data) {
        return new String(data);
    }

    private static byte[] encode(String value) {
        // An empty string maps to an empty array without calling getBytes.
        if (value.length() == 0) {
            return new byte[0];
        }
        else {
            // Encoded with the platform default charset
            return value.getBytes();
        }
    }

    public final Object clone() {
        return new AnsiStringParameter(this);
    }

    /**
     * Returns the string length in bytes counted from offset. This is the position of the first
     * zero byte, or size() when none lies in the buffer. For example, 'a','b',0 gives 2.
     */
    protected final int measure(BufferAccessor buffer, int offset) {
        int index = offset;
        while (index < (offset + size())) {
            if (buffer.readByte2(index) == 0) {
                break;
            }
            index++;
        }

        return index - offset;
    }

    public final int getSize2() {
        return unitSize;
    }

    /**
     * Both size getters return the unit size, 1, not the buffer length.
     */
    public final int getSize() {
        return unitSize;
    }
}
