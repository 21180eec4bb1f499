package com.jniwrapper;

/**
 * This class is base to fixed-length strings.
 */
public abstract class FixedLengthString extends NativeObject implements Tagged, SizeProvider
{
    /**
     * Created once and reused, so the pointer's memory is reused across calls.
     */
    private Pointer cache = null;
    private final int length;
    private final int charWidth;
    private int byteCount;

    /**
     * Creates a new String instance and copies data from the specified array into it.
     * @param data byte array containing string data.
     * @param datalength byte length of the array
     * @param charWidth specifies length in bytes of a single character in the fixed-length string.
     */
    protected FixedLengthString(byte[] data, int datalength, int charWidth)
    {
        super(new BufferMemory(datalength), 0);
        this.charWidth = charWidth;
        // Length in characters; for example, 10 bytes with a width of 2 give 5.
        this.length = datalength / charWidth;
        this.byteCount = datalength;

        getBuffer().writeByteArrayAt(getOffset(), data);
        // When there is room, a terminator of charWidth zero bytes follows the data. This needs
        // data.length + charWidth <= datalength.
        if (data.length < this.byteCount) {
            for(int i = 0; i < this.charWidth; i++) {
                getBuffer().writeByte2(getOffset() + data.length + i, (byte) 0);
            }
        }
    }

    public final int getLength()
    {
        return length;
    }

    /**
     * Returns the string value.
     */
    public final String getValue()
    {
        // The terminator is excluded; only the measured characters are decoded.
        return decode(getBuffer().readByteArrayOf(getOffset(), measure(getBuffer(), getOffset()) * charWidth));
    }

    /**
     * Returns length of string in characters, without the terminating character.
     *
     * @param buffer
     * @param offset
     */
    protected abstract int measure(BufferAccessor buffer, int offset);

    public final int size()
    {
        return byteCount;
    }

    protected final int getAlignedSize()
    {
        // The string is passed by pointer, so alignment is that of a pointer.
        return getPointer().getAlignedSize();
    }

    /**
     * Returns a pointer to the buffer where character data are placed.
     *
     * @return pointer to the character data
     */
    protected final NativeObject resolve()
    {
        return getPointer();
    }

    private Pointer getPointer()
    {
        if(cache == null) {
            cache = new Pointer(this);
        }
        return cache;
    }

    final void writeParam(BufferAccessor dest, int destOffset, boolean isNative)
    {
        // Only the non-native path writes, and it does so through the cached pointer.
        if(!isNative) {
            getPointer().write(dest, destOffset, false);
        }
    }

    final void readParam(BufferAccessor src, int srcOffset, boolean isNative)
    {
        if(isNative) {
            // On the native path the characters are read in place, not through the pointer.
            super.read(src, srcOffset, isNative);
        } else {
            getPointer().read(src, srcOffset, false);
        }
    }

    public final void writeTo(BufferAccessor dest, int destOffset, boolean isNative)
    {
        // Copies the characters plus the terminator. For example, "abc" with a width of 2 copies
        // (3 + 1) * 2 = 8 bytes.
        dest.writeByteArrayAt(destOffset, getBuffer().readByteArrayOf(getOffset(), (measure(getBuffer(), getOffset())+1) * charWidth));
    }

    public final void readFrom(BufferAccessor src, int srcOffset, boolean isNative)
    {
        getBuffer().writeByteArrayAt(getOffset(), src.readByteArrayOf(srcOffset, (measure(src, srcOffset)+1) * charWidth));
    }

    /**
     * Compares the specified object with this string for equality.
     * Returns <tt>true</tt> if and only if the argument is not <tt>null</tt>
     * and represents ths same string as this object.
     */
    public boolean equals(Object other)
    {
        if (other instanceof FixedLengthString) {
            return getValue().equals(((FixedLengthString) other).getValue());
        }
        // Objects that are not strings fall back to Parameter equality.
        return super.equals(other);
    }

    public int hashCode()
    {
        String s = getValue();
        return (s != null) ? s.hashCode() : 0;
    }

    /**
     * Decodes a string from the given byte array.
     *
     * @param data string data
     * @return a string with the same content
     */
    protected abstract String decode(byte[] data);

    public String toString()
    {
        return getValue();
    }

    /**
     * Returns the width of one character, not the byte count that size() gives.
     */
    public int getSize()
    {
        return charWidth;
    }
}
