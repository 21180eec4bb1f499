/*
 * Encodes a Java string as platform wide characters, CHAR_SIZE bytes each, and decodes it back.
 * encodeString writes every char through a WideChar into consecutive slots. The byte-array
 * constructor sizes the storage at the encoded length plus room for one more character. decode and
 * measureLength both stop at the first all-zero character.
 */
package com.jniwrapper;

public final class WideString extends AbstractStringParameter
{
    private static final int CHAR_SIZE = PlatformContext.getWideCharLength();

    public WideString() {
        this(256);
    }

    private WideString(int size) {
        this("", 256);
    }

    public WideString(final String value)
    {
        this(encodeString(value));
    }

    private WideString(final String value, final int maxLength)
    {
        // maxLength counts characters, so with CHAR_SIZE 2 a limit of 256 gives 512 bytes.
        this(encodeString(value), maxLength * CHAR_SIZE);
    }

    private WideString(final byte[] arr)
    {
        // For "ab" with CHAR_SIZE 2: 4 data bytes plus 2 gives 6 bytes in all.
        this(arr, arr.length + CHAR_SIZE);
    }

    private WideString(final byte[] arr, final int size)
    {
        super(arr, size, CHAR_SIZE);
    }

    private WideString(WideString wideString)
    {
        this(wideString.getString(), wideString.getLength());
    }

    protected final String decode(byte[] wideBuffer)
    {
        char[] ansi = new char[getLength()];
        int i;
        for (i = 0; i < getLength(); i++) {
            final WideChar ch = new WideChar();
            int copyStart = (i * getCharWidth());
            ch.readBytes(wideBuffer, copyStart);

            // A zero char ends the text early, and the result then holds only the characters
            // before it.
            if (ch.charValue() == 0) {
                break;
            }
            ansi[i] = ch.charValue();
        }
        return new String(ansi, 0, i);
    }

    private static byte[] encodeString(final String str)
    {
        final char[] chars = str.toCharArray();
        final byte[] bytes = new byte[chars.length * CHAR_SIZE];
        for (int i = 0; i < chars.length; i++) {
            final char ch = chars[i];
            final WideChar wideChar = new WideChar(ch);
            int copyStart = i * CHAR_SIZE;
            wideChar.writeBytes(bytes, copyStart);
        }

        return bytes;
    }

    public final Object clone()
    {
        return new WideString(this);
    }

    protected final int measureLength(final Buffer backing, final int offset)
    {
        for (int i = offset; i < (offset + getSize()); i += CHAR_SIZE) {
            boolean end = true;
            for (int j = i; j < i + CHAR_SIZE; j++) {
                if (backing.readByte(j) != 0) {
                    end = false;
                    break;
                }
            }
            if (end) {
                return (i - offset) / CHAR_SIZE;
            }
        }
        // With no all-zero slot in getSize bytes, the whole buffer counts as text; for example, 8
        // bytes with CHAR_SIZE 2 give length 4.
        return getSize() / CHAR_SIZE;
    }

    public final int getDataSize()
    {
        return CHAR_SIZE;
    }

}
