/*
 * Supplies the per-string encoding, decoding and length scan for its StringArrayBase superclass,
 * using wide characters of the platform's wide-char length and an all-zero terminator unit.
 */
package com.jniwrapper;

/**
 * Internal wrapper class used for passing the arrays of wide-character strings.
 */

public final class NativeArrayDelegate extends StringArrayBase
{

    private static final int wideCharLength = PlatformContext.getWideCharLength();

    private static final byte[] terminator = new byte[wideCharLength];

    static
    {
        for (int i = 0; i < terminator.length; i++)
        {
            terminator[i] = 0;
        }
    }

    public NativeArrayDelegate() throws CloneNotSupportedException
    {
        this(1024);
    }

    private NativeArrayDelegate(int capacity) throws CloneNotSupportedException
    {
        this(new String[0], 1024);
    }

    /**
     * The size is multiplied by the wide-char length before it reaches the superclass, e.g. 1024
     * with 2-byte wide chars gives 2048.
     */
    public NativeArrayDelegate(String[] strings, int size) throws CloneNotSupportedException
    {
        super(strings, size * wideCharLength, wideCharLength);
    }

    private NativeArrayDelegate(NativeArrayDelegate original) throws CloneNotSupportedException
    {
        this(original.getStrings(), original.getCapacity());
    }

    /**
     * Decodes one wide char per element until a zero char or the capacity is reached; the zero
     * itself is not part of the result.
     */
    protected final String decodeString(byte[] bytes)
    {
        char[] chars = new char[getCapacity()];
        int length;

        for (length = 0; length < getCapacity(); ++length)
        {
            int offset = length * getElementSize();
            WideChar wChar = new WideChar();
            wChar.readBytes(bytes, offset);

            if (wChar.charValue() == 0)
            {
                break;
            }

            chars[length] = (char) wChar.charValue();
        }

        return new String(chars, 0, length);
    }

    protected final byte[] encodeString(String value)
    {
        char[] chars = value.toCharArray();
        // One extra unit for the terminator, e.g. "ab" with 2-byte wide chars needs 6 bytes, the
        // last 2 of them zero.
        int arrayLength = (chars.length + 1) * wideCharLength;
        byte[] bytes = new byte[arrayLength];

        for (int i = 0; i < chars.length; i++)
        {
            int offset = i * wideCharLength;
            WideChar wideChar = new WideChar(chars[i]);
            wideChar.writeBytes(bytes, offset);
        }
        System.arraycopy(terminator, 0, bytes, chars.length * wideCharLength, terminator.length);


        return bytes;
    }

    public final Object clone() throws CloneNotSupportedException
    {
        return new NativeArrayDelegate(this);
    }

    /**
     * Scans from offset in wide-char steps for the first unit whose bytes are all zero and returns
     * its index in characters; if none appears within getSize() bytes, the whole area counts, e.g.
     * size 8 with 2-byte chars gives 4.
     */
    protected final int getStringLength(Buffer buffer, int offset)
    {
        int end = offset + getSize();
        int pos;

        for (pos = offset; pos < end; pos += wideCharLength)
        {
            boolean zeros = true;
            for (int i = pos; i < pos + wideCharLength; i++)
            {
                byte b = buffer.readByte(i);
                if (b != 0)
                {
                    zeros = false;
                    break;
                }
            }
            if (zeros)
            {
                return (pos - offset) / wideCharLength;
            }
        }

        return getSize() / wideCharLength;
    }

}
