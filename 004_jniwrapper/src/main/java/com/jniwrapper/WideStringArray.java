package com.jniwrapper;

/**
 * Represents an array of zero-terminated wide character strings, each of which
 * occupies the specified maximum of characters.
 */
public class WideStringArray extends AbstractStringArray
{
    private static final int charSize = PlatformContext.getWideCharLength();
    /**
     * One zero character of the platform width, appended after every encoded string.
     */
    private static final byte[] terminator = new byte[charSize];

    static
    {
        for (int i = 0; i < terminator.length; i++)
        {
            terminator[i] = 0;
        }
    }

    public WideStringArray()
    {
        this(1024);
    }

    private WideStringArray(int size)
    {
        // The size argument is not used: the array starts empty with 1024 characters per string.
        this(new String[0], 1024);
    }

    /**
     * Creates a Unicode (Wide character) string array by passing in an array of Java
     * strings and the maximum size for each string in the array.
     *
     * @param strings the array of Java strings to put into this wide character string array
     * @param size    maximum character count for each of the strings
     */
    public WideStringArray(String[] strings, int size)
    {
        // Per-string size is given in characters and converted to bytes: 100 characters with
        // 2-byte characters give 200 bytes.
        super(strings, size * charSize, charSize);
    }

    /**
     * Creates a copy of the specified <code>WideStringArray</code>.
     *
     * @param array a <code>WideStringArray</code> to create a copy of.
     */
    private WideStringArray(WideStringArray array)
    {
        this(array.getStrings(), array.getCount());
    }

    public final String decodeString(byte[] data)
    {
        // Decoding stops at the first zero character or after getCount characters.
        int count = getCount();
        char[] chars = new char[count];
        int i = 0;
        for (i = 0; i < count; i++)
        {
            int index = i * getElementSize();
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

    public final byte[] encodeString(String string)
    {
        char[] chars = string.toCharArray();
        // One extra slot for the terminator: "ab" with 2-byte characters gives 6 bytes.
        byte[] data = new byte[(chars.length + 1) * charSize];
        for (int i = 0; i < chars.length; i++)
        {
            int index = i * charSize;
            WideChar value = new WideChar(chars[i]);
            value.readFromBytes(data, index);
        }
        // The terminator goes right after the last encoded character.
        System.arraycopy(terminator, 0, data, chars.length * charSize, terminator.length);
        return data;
    }

    /**
     * Returns a copy of this <code>WideStringArray</code>.
     *
     * @return clone of this <code>WideStringArray</code>
     */
    public Object clone()
    {
        return new WideStringArray(this);
    }

    public final int getStringLength(DataBuffer buffer, int offset)
    {
        // Scans charSize-byte units up to native size and returns the index of the first zero
        // character.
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

}
