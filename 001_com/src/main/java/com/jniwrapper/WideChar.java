/*
 * Represents one wide character by wrapping a native number whose width matches the platform's
 * wide-character length: ShortValue for 1 byte, UnsignedShort for 2 and UnsignedInt for 4. The
 * constructor stores the char in that number, charValue reads it back, and clone builds a new
 * instance from the current char.
 */
package com.jniwrapper;

public class WideChar extends NativeWrapper {

    public WideChar() {
        this((char) 0);
    }

    public WideChar(char character) {
        super(createNumber());

        ((NativeValue) getWrappedParameter()).setValue(character);
    }

    private static NativeNumber createNumber() {
        NativeNumber nativeNumber;
        switch (PlatformContext.getWideCharLength()) {
            case 1:
                nativeNumber = new ShortValue();
                break;
            case 2:
                nativeNumber = new UnsignedShort();
                break;
            case 4:
                nativeNumber = new UnsignedInt();
                break;
            default:
                // Any other length fails at construction, so no WideChar can be built on such a
                // platform.
                throw new IllegalStateException(
                    "Wide character length is not supported: " +
                    PlatformContext.getWideCharLength());
        }
        return nativeNumber;
    }

    private WideChar(WideChar wideChar) {
        this(wideChar.charValue());
    }

    public final int getCharSize() {
        return PlatformContext.getWideCharLength();
    }

    public Object clone() {
        return new WideChar(this);
    }

    public final char charValue() {
        // The cast keeps only the low 16 bits, so a stored 0x1F600 reads back as 0xF600.
        return (char) ((NativeValue) getWrappedParameter()).getValue();
    }

    public String toString() {
        return getClass().getName() + " value: " + String.valueOf(charValue());
    }
}
