package com.jniwrapper;

public class ByteParameter extends MemoryValue {
    public ByteParameter() {
        this((byte) 0);
    }

    public ByteParameter(byte value) {
        setValue(value);
    }

    public Object clone() {
        return new ByteParameter(this);
    }

    /**
     * The byte is sign-extended, so a stored 0xFF reads back as -1.
     */
    public final long getValue() {
        return memory().getByte(offset());
    }

    public final void setValue(long value) {
        // Only the low 8 bits are kept: 300 is stored as 44.
        memory().putByte(offset(), (byte) (value));
    }

    public final int getSize() {
        return 1;
    }

    long getNativeSize() {
        return 4L;
    }

    public final void write(MemoryAccessor writer, int offset, boolean byValue) {
        writer.putByte(offset, (byte) getValue());
    }

    public final void read(MemoryAccessor reader, int offset, boolean byValue) {
        setValue(reader.getByte(offset));
    }

    /**
     * Written only when passed by value; readIfByRef() reads back only when passed by reference.
     */
    public final void writeIfNotByRef(MemoryAccessor writer, int offset, boolean byRef) {
        if (!byRef) {
            writer.putByte(offset, (byte) getValue());
        }
    }

    public final void readIfByRef(MemoryAccessor reader, int offset, boolean byRef) {
        if (byRef) {
            setValue(reader.getByte(offset));
        }
    }

    /**
     * clone() reaches this constructor; only the current value is carried over.
     */
    private ByteParameter(LongValue longValue) {
        this((byte) longValue.getValue());
    }
}
