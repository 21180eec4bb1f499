/*
 * Holds one Java char in an unsigned integer as wide as the platform wide character, which is 1, 2
 * or 4 bytes, chosen when each instance is built. The value goes in and out through the delegate's
 * LongValue interface.
 */
package com.jniwrapper;

public class WideChar extends DelegatingParameter {

    public WideChar() {
        this((char) 0);
    }

    public WideChar(final char value) {
        // Stores the char through the delegate's setValue, so with a 1-byte wide character only
        // the low 8 bits of the char survive.
        super(createValue());
        ((LongValue) getDelegate()).setValue(value);
    }

    private WideChar(final WideChar p) {
        this(p.getValue());
    }

    private static MemoryValue createValue() {
        MemoryValue value;
        switch (PlatformContext.getWideCharLength()) {
            case 1:
                value = new UnsignedByte();
                break;
            case 2:
                value = new UnsignedShortParameter();
                break;
            case 4:
                value = new UnsignedInt();
                break;
            default:
                throw new IllegalStateException("Wide character length is not supported: " + PlatformContext.getWideCharLength());
        }
        return value;
    }

    public final int getSize() {
        return PlatformContext.getWideCharLength();
    }

    public Object clone() {
        return new WideChar(this);
    }

    public final char getValue() {
        // Narrows to char, dropping any bits above 16 that a 4-byte delegate may hold.
        return (char) ((LongValue) getDelegate()).getValue();
    }

    public String toString() {
        return getClass().getName() + " value: " + String.valueOf(getValue());
    }
}
