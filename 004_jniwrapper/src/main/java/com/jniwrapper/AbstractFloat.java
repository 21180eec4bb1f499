/*
 * Holds a floating-point value as raw bytes in a private ByteArrayBuffer of the given size at
 * offset 0. Subclasses supply encode and decode to convert between a double and those bytes. The
 * constructor stores the encoded value, getValue decodes it back, and the two buffer methods copy
 * exactly size bytes between this storage and another buffer.
 */
package com.jniwrapper;

/**
 * A wrapper for float and double C native types.
 */
public abstract class AbstractFloat extends Parameter implements FloatParameter {
    private final int size;

    public AbstractFloat(double value, int size) {
        super(new ByteArrayBuffer(size), 0);
        this.size = size;

        setValue(value);
    }

    public abstract byte[] encode(double value);

    public abstract double decode(byte[] bytes);

    public final int getNativeSize() {
        return size;
    }

    public long getTypeCode() {
        return 1;
    }

    public final void readFromBuffer(DataBuffer buffer, int offset, boolean deep) {
        buffer.writeByteArray(offset, getBuffer().readByteArray(getOffset(), size), 0, size);
    }

    public final void writeToBuffer(DataBuffer buffer, int offset, boolean deep) {
        getBuffer().writeByteArray(getOffset(), buffer.readByteArray(offset, size));
    }

    private void setValue(double value) {
        getBuffer().writeByteArray(getOffset(), encode(value));
    }

    public final double getValue() {
        // Decodes exactly size bytes, so encode must return that many for a value to round-trip.
        return decode(getBuffer().readByteArray(getOffset(), size));
    }

    public String toString() {
        return Double.toString(getValue());
    }
}
