package com.jniwrapper;

import java.io.UnsupportedEncodingException;

/**
 * Represents memory region which stores stream of characters encoded in UTF-16 or UTF-32 encoding,
 * depending on the length of the platform's wide character.
 */
public final class WideString extends FixedLengthString {

    /**
     * Number of bytes contained in a single element (UTF-16 and UTF-32).
     */
    private static final int unitSize = PlatformContext.getWideCharLength();

    /**
     * UTF-16LE is used for 2-byte wide characters. Any other width, 1 included, selects UTF-32LE.
     */
    private static final String charsetName = unitSize == 2 ? "UTF-16LE" : "UTF-32LE";

    /**
     * Creates new string of default length.
     */
    public WideString() {
        this(256);
    }

    private WideString(int storageSize) {
        this("", 256);
    }

    /**
     * Creates a string using the given Java representation.
     *
     * @param s string to use
     */
    public WideString(final String s) {
        this(encode(s));
    }

    private WideString(final String s, int storageSize) {
        // storageSize counts characters. For example, 256 characters with 2-byte units give a
        // 512-byte buffer.
        this(encode(s), storageSize * unitSize);
    }

    private WideString(final byte[] encoded) {
        // The buffer is the encoded text plus one terminating unit. For example, "ab" in UTF-16LE
        // takes 4 + 2 = 6 bytes.
        this(encoded, encoded.length + unitSize);
    }

    private WideString(final byte[] encoded, int bufferSize) {
        super(encoded, bufferSize, unitSize);
    }

    private WideString(final WideString string) {
        // The clone keeps the source's character count, so its capacity is unchanged.
        this(string.getString(), string.getCount());
    }

    protected final String decodeString(final byte[] bytes) {
        try {
            return new String(bytes, charsetName);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    private static byte[] encode(final String string) {
        try {
            return string.getBytes(charsetName);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Creates the clone of this variable. The clone variable points to the
     * copy of the string.
     *
     * @return a new instance of <code>WideString</code> pointing to the
     *         copied string value.
     */
    public final Object clone() {
        return new WideString(this);
    }

    /**
     * Returns the length in characters up to the first unit whose bytes are all zero. For example,
     * 61 00 62 00 00 00 gives 2. If no such unit appears within getSize() bytes, the full capacity
     * in characters is returned.
     */
    protected final int computeLength(final MemoryAccessor memory, final int startOffset) {
        for (int offset = startOffset; offset < startOffset + getSize(); offset += unitSize) {
            boolean isNull = true;
            for (int i = offset; i < offset + unitSize; i++) {
                if (memory.readByte(i) != 0) {
                    isNull = false;
                    break;
                }
            }

            if (isNull) {
                return (offset - startOffset) / unitSize;
            }
        }

        return getSize() / unitSize;
    }

    public final int getUnitSize() {
        return unitSize;
    }

}
