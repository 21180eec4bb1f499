/*
 * Fixed-length string of platform wide characters, encoded as UTF-16LE when wchar is 2 bytes and
 * UTF-32LE otherwise. Lengths passed to the superclass are in bytes. measure counts characters up
 * to the first all-zero character.
 */
package com.jniwrapper;

import java.io.UnsupportedEncodingException;

/**
 * A wide string.
 */
public final class WideString extends FixedLengthString {
    private static final int charSize = PlatformContext.getWideCharLength();
    private static final String charset = charSize == 2 ? "UTF-16LE" : "UTF-32LE";

    /**
     * Creates an empty wide string of a default length.
     */
    public WideString() {
        this(256);
    }

    private WideString(int length) {
        // The default holds 256 characters: the empty string with 256 * charSize bytes of room.
        this("", 256);
    }

    /**
     * Creates a wide string with the provided contents.
     *
     * @param value Contents of string.
     */
    public WideString(String value) {
        this(encodeString(value));
    }

    private WideString(String value, int length) {
        this(encodeString(value), length * charSize);
    }

    private WideString(byte[] data) {
        // Adds one character of room for the terminator; "ab" with charSize 2 is 4 data bytes in a
        // 6-byte string.
        this(data, data.length + charSize);
    }

    private WideString(byte[] data, int length) {
        super(data, length, charSize);
    }

    private WideString(WideString that) {
        this(that.getValue(), that.getLength());
    }

    protected final String decode(byte[] bytes) {
        try {
            return new String(bytes, charset);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    private static byte[] encodeString(String value) {
        try {
            return value.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public final Object clone() {
        return new WideString(this);
    }

    protected final int measure(BufferAccessor memory, int offset) {
        // Steps one whole character at a time, and a character counts as the terminator only if
        // all its bytes are zero. Example with charSize 2: bytes a, 0, b, 0, 0, 0 return 2.
        for (int i = offset; i < offset + size(); i += charSize) {
            boolean zero = true;
            for (int j = i; j < i + charSize; j++) {
                if (memory.readByte2(j) != 0) {
                    zero = false;
                    break;
                }
            }
            if (zero) {
                return (i - offset) / charSize;

            }
        }
        // With no terminator within size(), the result is the full capacity in characters.
        return size() / charSize;
    }

    public final int getSize2() {
        return charSize;
    }
}
