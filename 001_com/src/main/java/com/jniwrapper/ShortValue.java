/*
 * Stores one byte in its buffer and presents it as an unsigned number from 0 to 255. setValue
 * keeps the low eight bits, and getValue undoes the sign of the stored byte.
 */
package com.jniwrapper;

/**
 * Representation of an unsigned one-byte C value.
 */
public class ShortValue extends NativeNumber {
    /**
     * Creates new short with value of <code>0</code>.
     */
    public ShortValue() {
        this((short) 0);
    }

    /**
     * Creates new short with specified <code>value</code>.
     *
     * @param value short value
     */
    public ShortValue(short value) {
        setValue(value);
    }

    /**
     * Copy constructor used by clone. It goes through getValue, so the copy gets the same 0 to 255
     * value in a fresh buffer.
     */
    private ShortValue(NativeValue value) {
        this((short) value.getValue());
    }

    public final int getSize() {
        return 1;
    }

    public Object clone() {
        return new ShortValue(this);
    }

    /**
     * readByte is signed, so negative bytes are shifted up by 256. For example, a stored -1 reads
     * as 255.
     */
    public final long getValue() {
        final long result = getBuffer().readByte(getOffset());
        if (result >= 0) {
            return result;
        } else {
            return result + 0x0100L;
        }
    }

    /**
     * Masks to eight bits, so 0x1FF is stored as 0xFF and reads back as 255.
     */
    public final void setValue(long value) {
        getBuffer().writeByte(getOffset(), (byte) (value & 0xFF));
    }

    final long getAlignment() {
        return getSize() * 4;
    }

    public final void write(Buffer destinationBuffer, int destinationOffset, boolean exception) {
        destinationBuffer.writeByte(destinationOffset, (byte) getValue());
    }

    public final void read(Buffer sourceBuffer, int sourceOffset, boolean exception) {
        setValue(sourceBuffer.readByte(sourceOffset) & 0xFF);
    }

    public final void writeOptional(Buffer destinationBuffer, int destinationOffset, boolean exception) {
        if (!exception) {
            destinationBuffer.writeByte(destinationOffset, (byte) getValue());
        }
    }

    /**
     * Reads only when the flag is set, the opposite of writeOptional. setValue's mask turns the
     * sign-extended byte back into 0 to 255.
     */
    public final void readOptional(Buffer sourceBuffer, int sourceOffset, boolean exception) {
        if (exception) {
            setValue(sourceBuffer.readByte(sourceOffset));
        }
    }
}
