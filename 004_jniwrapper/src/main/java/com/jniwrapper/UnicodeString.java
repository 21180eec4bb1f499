package com.jniwrapper;

/**
 * Represents a zero-terminated string type used for storing UNICODE characters in 2-byte
 * character sets. In Win32, for example, such a string type corresponds to
 * <code>LPWSTR</code>, <code>WSTR</code>, and <code>WCHAR</code> <i>typedefs</i>.
 * <p>
 * <code>UnicodeString</code> uses two bytes for one character similarly as the
 * <code>char</code> primitive type in Java does.
 */
public class UnicodeString extends ZeroTerminatedString
{
    public UnicodeString()
    {
        // The default capacity is 256 characters, or 512 bytes.
        this(256);
    }

    /**
     * Creates a <code> UnicodeString</code> of the specified number of Unicode characters.
     *
     * @param string a Java string to set
     * @param length character count for the string to create
     */
    private UnicodeString(String string, int length)
    {
        // Capacity is given in characters and converted to bytes: 10 characters give 20 bytes.
        this(encodeString(string), length * 2);
    }

    /**
     * Two bytes per char with no terminator added; each char is written at byte i * 2.
     */
    private static byte[] encodeString(String string)
    {
        char[] chars = string.toCharArray();
        byte[] bytes = new byte[chars.length * 2];
        for (int i = 0; i < chars.length; i++)
        {
            UnicodeChar value = new UnicodeChar(chars[i]);
            value.readFromBytes(bytes, i * 2);
        }
        return bytes;
    }

    private UnicodeString(UnicodeString string)
    {
        this(string.readString(), string.getCharacterCount());
    }

    private UnicodeString(int length)
    {
        // The length argument is not used; the capacity is always 256 characters.
        this("", 256);
    }

    private UnicodeString(byte[] data, int size)
    {
        super(data, size, 2);
    }

    /**
     * Decodes the characters of the data up to the first zero character.
     *
     * @param data encoded characters
     * @return decoded string
     */
    public final String bytesToString(byte[] data)
    {
        // Decoding stops at the first zero character or at capacity, whichever comes first.
        int count = getCharacterCount();
        char[] chars = new char[count];
        int i = 0;
        for (i = 0; i < count; i++)
        {
            int index = i * getCharacterSize();
            UnicodeChar character = new UnicodeChar();
            character.writeToBytes(data, index);
            if (character.getValue() == 0)
            {
                break;
            }
            else
            {
                chars[i] = character.getValue();
            }
        }
        // Without a zero character, all count characters are returned.
        return new String(chars, 0, i);
    }

    /**
     * Returns a copy of this <code>UnicodeString</code>.
     *
     * @return clone of this <code>UnicodeString</code>
     */
    public Object clone()
    {
        return new UnicodeString(this);
    }

    public final int calculateLength(DataBuffer buffer, int offset)
    {
        // Scans 2-byte units up to native size. A zero unit at byte 6 past offset gives length 3.
        for (int i = offset; i < offset + getNativeSize(); i = i + 2)
        {
            boolean isZero = true;
            for (int j = i; j < i + 2; j++)
            {
                if (buffer.readByte(j) != 0)
                {
                    isZero = false;
                    break;
                }
            }
            if (isZero)
            {
                return (i - offset) / 2;
            }
        }
        // No terminator found, so the full capacity in characters is returned.
        return getNativeSize() / 2;
    }

    /**
     * Returns construction alignment which is 2 bytes.
     *
     * @return 2
     */
    public final int getSize()
    {
        return 2;
    }
}
