/*
 * Holds a 16-bit value in the inherited delegate buffer and presents it as unsigned, 0 to 65535,
 * while storage and transfers use Java's signed short.
 */
package com.jniwrapper;

public class UnsignedShortParameter extends MemoryValue {
    public UnsignedShortParameter() {
        this(0);
    }

    private UnsignedShortParameter(int value) {
        setValue(value);
    }

    private UnsignedShortParameter(LongValue longValue) {
        this((int) longValue.getValue());
    }

    public Object clone() {
        return new UnsignedShortParameter(this);
    }

    /**
     * Negative stored shorts are shifted up by 65536: -1 gives 0xffff + (-1) + 1 = 65535.
     */
    public final long getValue() {
        long value = getDelegateBuffer().readShort(getDelegateOffset());
        if (value >= 0) {
            return value;
        } else {
            return 0xffff + value + 1;
        }
    }

    /**
     * Keeps only the low 16 bits, so 70000 is stored as 4464 and -1 as 65535.
     */
    public final void setValue(long value) {
        short b = (short) (value & 0xffff);
        getDelegateBuffer().writeShort(getDelegateOffset(), b);
    }

    public final int getSize() {
        return 2;
    }

    long getNativeSize() {
        return 4L;
    }

    public final void writeValue(MemoryAccessor writer, int index, boolean byRef) {
        writer.writeShort(index, (short) getValue());
    }

    public final void readValue(MemoryAccessor reader, int offset, boolean byRef) {
        setValue(reader.readShort(offset) & 0xffff);
    }

    /**
     * Acts only when byRef is false, the reverse of writeIndirect; there, setValue's mask turns
     * the signed read into an unsigned value.
     */
    public final void readIndirect(MemoryAccessor writer, int offset, boolean byRef) {
        if (!byRef) {
            writer.writeShort(offset, (short) getValue());
        }
    }

    public final void writeIndirect(MemoryAccessor reader, int offset, boolean byRef) {
        if (byRef) {
            setValue(reader.readShort(offset));
        }
    }
}
