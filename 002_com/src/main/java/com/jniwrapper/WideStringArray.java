package com.jniwrapper;

/**
 * A wide string array.
 */
public final class WideStringArray extends AbstractStringArray {

    /**
     * Each character and the terminator take getWideCharLength() bytes.
     */
    private static final int charSize = PlatformContext.getWideCharLength();
    private final static byte[] terminator;

    static {
        terminator = new byte[charSize];
        for (int i = 0; i < terminator.length; i++) {
            terminator[i] = 0;
        }
    }

    /**
     * Creates an empty wide string array of a default size.
     */
    public WideStringArray() {
        this(1024);
    }

    private WideStringArray(int length) {
        this(new String[0], 1024);
    }

    /**
     * Creates a wide string array with the provided contents.
     * <code>elementCount</code> values is used only for setting buffer size.
     *
     * @param elements Elements of the array.
     * @param elementCount Number of elements in the array.
     */
    public WideStringArray(String[] elements, int elementCount) {
        // The buffer holds elementCount characters. 1024 with 4-byte chars gives 4096 bytes and an
        // element count of 1024.
        super(elements, elementCount * charSize, charSize);
    }

    private WideStringArray(WideStringArray that) {
        this(that.getStrings(), that.getElementCount());
    }

    protected final String decodeString(byte[] bytes) {
        // Holds at most getElementCount characters. Decoding stops at the first zero character.
        char[] chars = new char[getElementCount()];
        int i = 0;
        for (; i < getElementCount(); i++) {
            int position = i * getCharSize();
            // Each character goes through WideChar so its width and byte layout match the platform wide
            // char.
            WideChar wc = new WideChar();
            wc.readBytes(bytes, position);
            if (wc.getValue() == 0) {
                break;
            }
            chars[i] = wc.getValue();
        }

        return new String(chars, 0, i);
    }

    protected final byte[] encodeString(String value) {
        char[] charsArray = value.toCharArray();
        // One extra slot holds the terminator. With 2-byte chars, "ab" gives 6 bytes.
        byte[] encoded = new byte[(charsArray.length + 1) * charSize];

        for (int i = 0; i < charsArray.length; i++) {
            int position = i * charSize;
            WideChar wc = new WideChar(charsArray[i]);
            wc.writeBytes(encoded, position);
        }

        System.arraycopy(terminator, 0, encoded, charsArray.length * charSize, terminator.length);

        return encoded;
    }

    public final Object clone() {
        return new WideStringArray(this);
    }

    /**
     * Returns the index of the first all-zero character, or size() / charSize when there is none.
     */
    protected final int measureString(BufferAccessor memory, int offset) {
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
        return size() / charSize;
    }
}
