package com.jniwrapper;

/**
 * A 1-byte integer value.
 */
public class ByteValue extends AbstractLongValue {

    /**
     * Creates an empty neutral permanently sized integer storage
     */
    public ByteValue() {
        this((short) 0);
    }

    /**
     * Creates a neutral permanently sized integer storage with the given value.
     *
     * @param value The initial value.
     */
    public ByteValue(short value) {
        setValue(value);
    }

    /**
     * The copy is narrowed to short. setValue then keeps only the low 8 bits.
     */
    private ByteValue(LongValue that) {
        this((short) that.getValue());
    }

    public final int size() {
        return 1;
    }

    public Object clone() {
        return new ByteValue(this);
    }

    /**
     * Returns the value as <code>long</code>.
     *
     * @return The value of container.
     */
    public final long getValue() {
        long result = getBuffer().readByte2(getOffset());
        // Read as unsigned, so a stored byte of -1 returns 255.
        return result >= 0 ? result : result + 256;
    }

    /**
     * Sets a new value for the container.
     *
     * @param newValue The container's new value to set.
     */
    public final void setValue(long newValue) {
        // Keeps only the low 8 bits, so 300 is stored as 44.
        getBuffer().writeByte2(getOffset(), (byte) (newValue & 0xFF));
    }

    final long getFlags() {
        return 1L << 2;
    }

    /**
     * writeTo and readFrom move one byte through the accessor's byte slot.
     */
    public final void writeTo(BufferAccessor memory, int offset, boolean aligned) {
        memory.writeByte2(offset, (byte) getValue());
    }

    public final void readFrom(BufferAccessor memory, int offset, boolean aligned) {
        setValue((short) memory.readByte2(offset) & 0xFF);
    }

    /**
     * Writes only when unaligned. read, below, acts only when aligned.
     */
    public final void write(BufferAccessor memory, int offset, boolean aligned) {
        if (!aligned) {
            memory.writeByte2(offset, (byte) getValue());
        }
    }

    public final void read(BufferAccessor memory, int offset, boolean aligned) {
        if (aligned) {
            setValue(memory.readByte2(offset));
        }
    }

}
