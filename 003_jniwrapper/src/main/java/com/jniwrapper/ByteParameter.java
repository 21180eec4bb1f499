/*
 * Keeps a single byte in the delegate buffer inherited from MemoryValue and copies it to and from
 * other MemoryAccessor buffers. readIndirect and writeIndirect each act on only one side of the
 * byRef flag.
 */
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

    public final long getValue() {
        return getDelegateBuffer().readByte(getDelegateOffset());
    }

    /**
     * Keeps only the low 8 bits, so 300 is stored as 44, and getValue returns it sign-extended, so
     * 255 reads back as -1.
     */
    public final void setValue(long value) {
        getDelegateBuffer().writeByte(getDelegateOffset(), (byte) (value));
    }

    public final int getSize() {
        return 1;
    }

    long getNativeSize() {
        return 4L;
    }

    public final void writeValue(MemoryAccessor writer, int offset, boolean byValue) {
        writer.writeByte(offset, (byte) getValue());
    }

    public final void readValue(MemoryAccessor reader, int offset, boolean byValue) {
        setValue(reader.readByte(offset));
    }

    /**
     * Acts only when byRef is false, the reverse of writeIndirect.
     */
    public final void readIndirect(MemoryAccessor writer, int offset, boolean byRef) {
        if (!byRef) {
            writer.writeByte(offset, (byte) getValue());
        }
    }

    public final void writeIndirect(MemoryAccessor reader, int offset, boolean byRef) {
        if (byRef) {
            setValue(reader.readByte(offset));
        }
    }

    private ByteParameter(LongValue longValue) {
        this((byte) longValue.getValue());
    }
}
