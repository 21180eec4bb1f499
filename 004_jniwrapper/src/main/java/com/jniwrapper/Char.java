package com.jniwrapper;

/**
 * Synonym for a C/C++ <code>char</code>.
 *
 * <p>A <code>Char</code> instance creates a next 1-byte memory block. </p>
 */
public class Char extends Parameter {

    /**
     * Constructs a new <code>Char</code> instance.
     */
    public Char() {
        this('\0');
    }

    /**
     * Constructs a new <code>Char</code> instance and initializes it with a given
     * <code>Character</code> value.
     *
     * @param value The initial value of this <code>Char</code> instance.
     * @throws IllegalArgumentException If <code>value</code> is greater than 255 by its numerical value.
     */
    private Char(char value) {
        // One byte at offset 0 of a SingleValueBuffer.
        super(new SingleValueBuffer(), 0);
        setValue(value);
    }

    private Char(Char p) {
        this(p.getValue());
    }

    private char getValue() {
        return (char) (getBuffer().readByte(getOffset()) & 0xFF);
    }

    private void setValue(char value) {
        // Accepts 0 to 255, and the cast keeps those 8 bits.
        if (value > 255) {
            throw new IllegalArgumentException("value must be less than 255");
        }
        getBuffer().writeByte(getOffset(), (byte) value);
    }


    public final long getTypeCode() {
        return 4;
    }

    public final int getNativeSize() {
        return 1;
    }

    public Object clone() {
        return new Char(this);
    }

    public boolean equals(Object o) {
        if (o instanceof Char) {
            return getValue() == ((Char) o).getValue();
        } else {
            return super.equals(o);
        }
    }

    public int hashCode() {
        // The hash is the char value, consistent with equals between Char objects.
        return getValue();
    }

    public final void readFromBuffer(DataBuffer buffer, int offset, boolean deep) {
        buffer.writeByte(offset, (byte) getValue());
    }

    public final void writeToBuffer(DataBuffer buffer, int offset, boolean deep) {
        setValue((char) (buffer.readByte(offset) & 0xFF));
    }

    /**
     * Copies out only in the shallow pass. writeOutput reads back only in the deep pass.
     */
    public final void readOutput(DataBuffer buffer, int offset, boolean deep) {
        if (!deep) {
            buffer.writeByte(offset, (byte) getValue());
        }
    }

    public final void writeOutput(DataBuffer buffer, int offset, boolean deep) {
        if (deep) {
            setValue((char) (buffer.readByte(offset) & 0xFF));
        }
    }

    public String toString() {
        return Character.toString(getValue());
    }

}
