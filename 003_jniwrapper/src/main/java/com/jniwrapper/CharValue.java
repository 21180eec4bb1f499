/*
 * Holds one character in the range 0 to 255 in a single byte of its own storage and rejects wider
 * characters. Values move to and from native memory as single bytes. readIndirect acts only when
 * isFirst is false, and writeIndirect only when it is true. Equality and the hash both use the
 * stored character.
 */
package com.jniwrapper;

public class CharValue extends Parameter {
    public CharValue() {
        this((char) 0);
    }

    private CharValue(final char value) {
        super(new SingleByteStorage(), 0);
        setValue(value);
    }

    private CharValue(final CharValue p) {
        this(p.getValue());
    }

    /**
     * Masks with 0xFF so that a stored byte of -1 reads as character 255 instead of a negative
     * value.
     */
    private char getValue() {
        return (char) (getDelegateBuffer().readByte(getDelegateOffset()) & 0xFF);
    }

    private void setValue(final char value) {
        // Characters up to and including 255 fit in one byte; a wider character throws before the
        // storage changes.
        if (value <= '\u00ff') {
            getDelegateBuffer().writeByte(getDelegateOffset(), (byte) value);
        } else {
            throw new IllegalArgumentException("value must be less than 255");
        }
    }

    /**
     * Reports a native size of 4 bytes, while getSize reports 1.
     */
    final long getNativeSize() {
        return 4;
    }

    public final int getSize() {
        return 1;
    }

    public Object clone() {
        return new CharValue(this);
    }

    public boolean equals(final Object obj) {
        if (obj instanceof CharValue) {
            if (getValue() == ((CharValue) obj).getValue()) {
                return true;
            } else {
                return false;
            }

        } else {
            return super.equals(obj);
        }
    }

    public int hashCode() {
        return getValue();
    }

    public final void writeValue(final MemoryAccessor memory, final int offset, final boolean isFirst) {
        memory.writeByte(offset, (byte) getValue());
    }

    public final void readValue(final MemoryAccessor memory, final int offset, final boolean isFirst) {
        setValue((char) (memory.readByte(offset) & 0xFF));
    }

    /**
     * Copies the value out to memory only when this is not the first call; the first call leaves
     * memory untouched.
     */
    public final void readIndirect(final MemoryAccessor memory, int offset, final boolean isFirst) {
        if (!isFirst) {
            memory.writeByte(offset, (byte) getValue());
        }
    }

    /**
     * Loads the value from memory only on the first call; the mask keeps bytes above 127 positive,
     * so -56 becomes 200.
     */
    public final void writeIndirect(final MemoryAccessor memory, int offset, final boolean isFirst) {
        if (isFirst) {
            setValue((char) (memory.readByte(offset) & 0xFF));
        }
    }

    public String toString() {
        return Character.toString(getValue());
    }
}
