package com.jniwrapper;

/**
 * A 4-byte integer value.
 */
public class IntValue extends AbstractLongValue {

    /**
     * Creates an empty neutral permanently sized integer storage
     */
    public IntValue() {
        this(0);
    }

    /**
     * Creates a neutral permanently sized integer storage with the given value.
     *
     * @param value The initial value.
     */
    public IntValue(long value) {
        setValue(value);
    }

    /**
     * Copies the value from any LongValue.
     */
    private IntValue(LongValue that) {
        this(that.getValue());
    }

    public final int size() {
        return 4;
    }

    public Object clone() {
        return new IntValue(this);
    }

    /**
     * Returns the value as <code>long</code>.
     *
     * @return The value of container.
     */
    public final long getValue() {
        long result = getBuffer().readInt2(getOffset());
        // Read as unsigned, so a stored -1 returns 4294967295.
        return result >= 0 ? result : result + 0x100000000L;
    }

    /**
     * Sets a new value for the container.
     *
     * @param newValue The container's new value to set.
     */
    public final void setValue(long newValue) {
        // Keeps only the low 32 bits of the long.
        getBuffer().writeInt2(getOffset(), (int) newValue);
    }

    public final void writeTo(BufferAccessor memory, int offset, boolean aligned) {
        memory.writeInt2(offset, (int) getValue());
    }

    public final void readFrom(BufferAccessor memory, int offset, boolean aligned) {
        // The mask keeps the value non-negative before setValue truncates it to 32 bits.
        setValue(memory.readInt2(offset) & 0xffffffffL);
    }
}
