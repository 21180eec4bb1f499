package com.jniwrapper;

/**
 * An array of ANSI strings stored in a single buffer.
 */
public class AnsiStringArray extends AbstractStringArray {
    private static final int terminatorSize = 1;
    /**
     * One zero byte follows each encoded string.
     */
    private static final byte[] terminator = new byte[terminatorSize];

    static {
        for (byte i = 0; i < terminator.length; i++) {
            terminator[i] = 0;
        }
    }

    /**
     * Constructs a new <code>AnsiStringArray</code> instance with a default buffer size
     * of 1024 bytes.
     */
    public AnsiStringArray() {
        this(1024);
    }

    private AnsiStringArray(int bufferSize) {
        this(new String[0], 1024);
    }

    /**
     * Constructs a new <code>AnsiStringArray</code> instance and initializes it with a
     * given Java array of <code>String</code>.
     *
     * @param strings Data to assign to this <code>AnsiStringArray</code>.
     * @param bufferSize Size of an internal buffer in bytes.
     */
    public AnsiStringArray(String[] strings, int bufferSize) {
        // bufferSize is in bytes. A one-byte terminator leaves it unchanged.
        super(strings, bufferSize * terminatorSize, terminatorSize);
    }

    private AnsiStringArray(AnsiStringArray a) {
        this(a.getStrings(), a.getCount());
    }

    public final String decodeString(byte[] buffer) {
        int i = 0;
        // Stops at the first zero byte or after getCount bytes, whichever comes first.
        for (; i < getCount(); i++) {
            if (buffer[i] == 0) {
                break;
            }
        }
        return new String(buffer, 0, i);
    }

    /**
     * An empty string encodes as a lone terminator. Otherwise it is the default-charset bytes plus
     * the terminator, e.g. "ab" gives 3 bytes.
     */
    public final byte[] encodeString(String string) {
        if (string.length() == 0) {
            // Returns a copy so callers cannot alter the shared static terminator.
            return (byte[]) terminator.clone();
        } else {
            byte[] bytes = string.getBytes();
            byte[] result = new byte[bytes.length + terminatorSize];
            System.arraycopy(bytes, 0, result, 0, bytes.length);
            System.arraycopy(terminator, 0, result, bytes.length, terminator.length);
            return result;
        }
    }

    /**
     * Creates a copy of this object.
     */
    public Object clone() {
        return new AnsiStringArray(this);
    }

    /**
     * Calculates the length of the string in the buffer starting from the specified offset.
     */
    public final int getStringLength(DataBuffer buffer, int offset) {
        byte b;
        // Returns the byte count before the first zero within getNativeSize bytes. With no zero it
        // returns getNativeSize.
        for (int i = offset; i < offset + getNativeSize(); i++) {
            if ((b = buffer.readByte(i)) == 0) {
                return i - offset;
            }
        }
        return getNativeSize();
    }

}
