/*
 * Holds an 8-byte integer in the storage inherited from MemoryValue and copies it to or from other
 * memory accessors at a given offset.
 */
package com.jniwrapper;

/**
 * An 8-byte signed integer parameter.
 */
public class LongArrayType extends MemoryValue {
    public LongArrayType() {
        this(0L);
    }

    public LongArrayType(long value) {
        setValue(value);
    }

    /**
     * Copies only the number, so the clone gets fresh storage instead of sharing the source's
     * memory.
     */
    private LongArrayType(LongValue value) {
        this(value.getValue());
    }

    public final int getSize() {
        return 8;
    }

    public Object clone() {
        return new LongArrayType(this);
    }

    public long getValue() {
        return getDelegateBuffer().readLong(getDelegateOffset());
    }

    public final void setValue(long value) {
        getDelegateBuffer().writeLong(getDelegateOffset(), value);
    }

    /**
     * The nested flag is ignored, and all 8 bytes are written.
     */
    public final void writeValue(MemoryAccessor buffer, int offset, boolean nested) {
        buffer.writeLong(offset, getValue());
    }

    public final void readValue(MemoryAccessor buffer, int offset, boolean nested) {
        setValue(buffer.readLong(offset));
    }
}
