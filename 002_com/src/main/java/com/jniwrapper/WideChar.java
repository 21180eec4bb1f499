package com.jniwrapper;

/**
 * A wide character parameter. Stores 1, 2 or 4 bytes values depending
 * on <code>wchar_t</code> size for the platform on which is used.
 */
public class WideChar extends ValueWrapper {

    /**
     * Creates an empty wide character storage.
     */
    public WideChar() {
        this((char) 0);
    }

    /**
     * Creates a wide character storage with the given value.
     */
    public WideChar(char v) {
        super(createWideChar());
        ((LongValue) getWrapped()).setValue(v);
    }

    /**
     * Storage width follows PlatformContext.getWideCharLength(). Any width other than 1, 2 or 4
     * throws IllegalStateException.
     */
    private static AbstractLongValue createWideChar() {
        AbstractLongValue value;
        switch (PlatformContext.getWideCharLength()) {
            case 1:
                value = new ByteValue();
                break;

            case 2:
                value = new UnsignedShortParam();
                break;

            case 4:
                value = new IntValue();
                break;

            default:
                throw new IllegalStateException("Wide character length is not supported: " + PlatformContext.getWideCharLength());
        }
        return value;
    }

    private WideChar(WideChar that) {
        this(that.getValue());
    }

    public final int size() {
        return PlatformContext.getWideCharLength();
    }

    public Object clone() {
        return new WideChar(this);
    }

    /**
     * Returns the value as <code>char</code>.
     *
     * @return The value of container.
     */
    public final char getValue() {
        // Narrowed to char, so a 4-byte value above 0xFFFF loses its upper bits.
        return (char) ((LongValue) getWrapped()).getValue();
    }

    public String toString() {
        return getClass().getName() + " value: " + String.valueOf(getValue());
    }
}
