package com.jniwrapper;

/**
 * Character stored in a number sized by the platform's wide-character length of 1, 2 or 4 bytes.
 */
public class bb extends NativeWrapper {

    public bb() {
        this((char) 0);
    }

    public bb(char character) {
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
                nativeNumber = new bg();
                break;
            case 4:
                nativeNumber = new UnsignedInt();
                break;
            default:
                // Any other length fails at construction, so no bb can be built on such a
                // platform.
                throw new IllegalStateException(
                    "Wide character length is not supported: " +
                    PlatformContext.getWideCharLength());
        }
        return nativeNumber;
    }

    private bb(bb wideChar) {
        this(wideChar.charValue());
    }

    public final int getCharSize() {
        return PlatformContext.getWideCharLength();
    }

    public Object clone() {
        return new bb(this);
    }

    public final char charValue() {
        // The char cast keeps only the low 16 bits of the stored value.
        return (char) ((NativeValue) getWrappedParameter()).getValue();
    }

    public String toString() {
        return getClass().getName() + " value: " + String.valueOf(charValue());
    }
}
