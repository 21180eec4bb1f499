package com.jniwrapper;

/**
 * Represents a zero-terminated string type used for storing UNICODE characters in
 * wide characters whose size is defined by the platform.
 */
public class WideString extends ZeroTerminatedString
{
    /**
     * Read once when the class loads; every string of this class uses it.
     */
    private static final int charSize = PlatformContext.getWideCharLength();

    public WideString()
    {
        // The default capacity is 256 characters.
        this(256);
    }

    /**
     * Creates a <code>WideString</code>. Its capacity is
     * set to the length of the string plus one.
     *
     * @param string a Java string to be put into this string
     */
    public WideString(String string)
    {
        // Capacity is the encoded string plus one character for the terminator: "abc" with 4-byte
        // characters gives 16 bytes.
        this(encodeString(string));
    }

    /**
     * Creates a <code>WideString</code> of the specified number of characters.
     *
     * @param string a Java string to set
     * @param count  character count for the string to create
     */
    public WideString(String string, int count)
    {
        // Capacity is given in characters: count 10 with 2-byte characters gives 20 bytes.
        this(encodeString(string), count * charSize);
    }

    private static byte[] encodeString(String string)
    {
        char[] chars = string.toCharArray();
        // One charSize slot per char, with no terminator added here.
        byte[] data = new byte[chars.length * charSize];
        for (int i = 0; i < chars.length; i++)
        {
            int index = i * charSize;
            WideChar value = new WideChar(chars[i]);
            value.readFromBytes(data, index);
        }
        return data;
    }

    private WideString(WideString string)
    {
        this(string.readString(), string.getCharacterCount());
    }

    private WideString(int length)
    {
        // The length argument is not used; the capacity is always 256 characters.
        this("", 256);
    }

    private WideString(byte[] bytes)
    {
        // Adds room for one zero character after the encoded data.
        this(bytes, bytes.length + charSize);
    }

    /**
     * Creates a <code>WideString</code> instance from encoded wide character data.
     *
     * @param bytes encoded characters
     * @param byteSize size of the string in bytes
     */
    private WideString(byte[] bytes, int byteSize)
    {
        super(bytes, byteSize, charSize);
    }

    /**
     * Decodes the characters of the data up to the first zero character.
     *
     * @param data encoded characters
     * @return decoded string
     */
    public final String bytesToString(byte[] data)
    {
        // Decoding stops at the first zero character or after the character count, whichever comes
        // first.
        int count = getCharacterCount();
        char[] chars = new char[count];
        int i = 0;
        for (i = 0; i < count; i++)
        {
            int index = i * getCharacterSize();
            WideChar character = new WideChar();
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
        return new String(chars, 0, i);
    }

    /**
     * Constructs copy of this wide string.
     */
    public Object clone()
    {
        return new WideString(this);
    }

    public final int calculateLength(DataBuffer buffer, int offset)
    {
        // Scans charSize-byte units up to native size. With 4-byte characters, a zero unit at byte
        // 8 past offset gives length 2.
        for (int i = offset; i < offset + getNativeSize(); i = i + charSize)
        {
            boolean isZero = true;
            for (int j = i; j < i + charSize; j++)
            {
                if (buffer.readByte(j) != 0)
                {
                    isZero = false;
                    break;
                }
            }
            if (isZero)
            {
                return (i - offset) / charSize;
            }
        }
        // No terminator found, so the full capacity in characters is returned.
        return getNativeSize() / charSize;
    }

    /**
     * Returns construction alignment which is the size of a wide character.
     *
     * @return construction alignment of a char
     */
    public final int getSize()
    {
        // Exact value depends on the platform
        return charSize;
    }
}
