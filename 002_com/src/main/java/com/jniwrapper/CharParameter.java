package com.jniwrapper;

/**
 * Represents a one-byte C character type that holds a Java
 * <code>char</code> value.<br>
 */
public class CharParameter extends NativeObject {
    /**
     * Creates the instance of this class with the initial value of zero char (&lsquo;\0&rsquo;).
     */
    public CharParameter() {
        this('\0');
    }

    /**
     * Every constructor goes through setValue, so a char above 0xFF is rejected here too.
     */
    private CharParameter(char value) {
        super(new LongParameter(), 0);
        setValue(value);
    }

    private CharParameter(CharParameter param) {
        super(new LongParameter(), 0);
        setValue(param.getValue());
    }

    private char getValue() {
        return (char) (getBuffer().readByte2(getOffset()) & 0xFF);
    }

    private void setValue(char value) {
        // Only one byte is stored, so a larger char is refused instead of being silently cut to
        // its low byte.
        if (value > 0xFF) {
            throw new IllegalArgumentException("value must be less than 255");
        }
        getBuffer().writeByte2(getOffset(), (byte) value);
    }

    final long getFlags() {
        return 4L;
    }

    /**
     * Always one byte, matching the single byte that writeTo and write store.
     */
    public final int size() {
        return 1;
    }

    public Object clone() {
        return new CharParameter(this);
    }

    public boolean equals(Object obj) {
        if (obj instanceof CharParameter) {
            if (getValue() == ((CharParameter) obj).getValue()) {
                return true;
            }
            else {
                return false;
            }
        }
        // An object that is not a CharParameter falls back to the base class comparison.
        return super.equals(obj);
    }

    public int hashCode() {
        // Equal values give equal hashes, which keeps this consistent with equals.
        return getValue();
    }

    public final void writeTo(BufferAccessor dest, int offset, boolean moving) {
        dest.writeByte2(offset, (byte) getValue());
    }

    public final void readFrom(BufferAccessor dest, int offset, boolean moving) {
        setValue((char) (dest.readByte2(offset) & 0xFF));
    }

    public final void write(BufferAccessor dest, int offset, boolean moving) {
        // write stores only when not moving, and read below loads only when moving, so each
        // direction runs in one mode only.
        if (!moving) {
            dest.writeByte2(offset, (byte) getValue());
        }
    }

    public final void read(BufferAccessor src, int offset, boolean moving) {
        if (moving) {
            setValue((char) (src.readByte2(offset) & 0xFF));
        }
    }

    /**
     * Returns a string representation of this Char
     */
    public String toString() {
        return Character.toString(getValue());
    }
}
