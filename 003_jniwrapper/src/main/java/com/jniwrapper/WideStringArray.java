/*
 * Stores strings as platform wide characters: each char is written through a WideChar, and each
 * string is followed by an all-zero terminator one character long. Decoding stops at the first
 * zero character or after the element count. Terminator search scans whole characters and returns
 * a count of characters rather than bytes.
 */
package com.jniwrapper;

/**
 * Extends the functionality of the <code>AbstractStringArray</code> class. Each element is encoded as a wide
 * character of the platform, so the length of a single element is equal to the length of a wide character.
 */
public final class WideStringArray extends AbstractStringArray {


    /**
     * Fixed when the class loads; it serves as both the element size and the terminator length.
     */
    private static final int charSize = PlatformContext.getWideCharLength();
    /**
     * Array of bytes which is used to store zerobyte string terminator.
     */
    private static final byte[] terminator;

    static {
        terminator = new byte[charSize];
        for (int i = 0; i < terminator.length; i++) {
            terminator[i] = 0;
        }
    }

    public WideStringArray() {
        this(1024);
    }

    private WideStringArray(int size) {
        // Ignores its size argument and always uses 1024 elements.
        this(new String[0], 1024);
    }

    public WideStringArray(final String[] s, int size) {
        // Storage is size characters long, so 1024 elements with 2-byte wide characters take 2048
        // bytes.
        super(s, size * charSize, charSize);
    }

    private WideStringArray(final WideStringArray p) {
        this(p.getStrings(), p.getElementCount());
    }

    protected final String decode(final byte[] array) {
        final char chars[] = new char[getElementCount()];
        int i;
        // Reads one wide character per element size; getStrings passes only the bytes up to and
        // including the terminator, so the zero check normally ends the loop.
        for (i = 0; i < getElementCount(); i++) {
            int offset = i * getElementSize();
            WideChar wideChar = new WideChar();

            wideChar.readFrom(array, offset);
            if (wideChar.getValue() == 0) {
                break;    //zero char
            }

            chars[i] = wideChar.getValue();
        }

        final String string = new String(chars, 0, i);
        return string;
    }

    protected final byte[] encode(final String element) {
        final char[] chars = element.toCharArray();
        // One extra character holds the terminator, so "ab" with 2-byte characters needs (2 + 1) *
        // 2 = 6 bytes.
        final byte[] result = new byte[(chars.length + 1) * charSize];
        for (int i = 0; i < chars.length; i++) {
            final int offset = i * charSize;
            final WideChar wch = new WideChar(chars[i]);
            wch.writeTo(result, offset);
        }

        System.arraycopy(terminator, 0, result, chars.length * charSize, terminator.length);
        return result;
    }

    public final Object clone() {
        return new WideStringArray(this);
    }

    protected final int findTerminator(final MemoryAccessor memory, final int startOffset) {

        // Scans at most getSize bytes from startOffset, one character at a time; a character
        // counts as the terminator only when all of its bytes are zero.
        for (int offset = startOffset; offset < startOffset + getSize(); offset += charSize) {
            boolean isNull = true;
            for (int i = offset; i < offset + charSize; i++) {
                byte b = memory.readByte(i);
                if (b != 0) {
                    isNull = false;
                    break;
                }
            }

            if (isNull) {
                return (offset - startOffset) / charSize;
            }
        }

        // When no terminator is found, returns the full capacity counted in characters.
        return getSize() / charSize;
    }
}
