/*
 * Base for floating-point parameters that keep their raw bytes in a private fixed-size array.
 * Subclasses convert between double and those bytes through encode and decode. Transfers to other
 * accessors copy exactly getSize() bytes in either direction.
 */
package com.jniwrapper;

public abstract class FloatingPointParameter extends Parameter {
    private final int size;

    protected FloatingPointParameter(double initialValue, int size) {
        // encode runs inside the superclass constructor, so a subclass's encode must not rely on
        // its own instance fields, which are still unset here.
        super(new ByteArrayStorage(size), 0);
        this.size = size;
        getDelegateBuffer().writeByteArray(getDelegateOffset(), encode(initialValue));
    }

    public final int getSize() {
        return size;
    }

    long getNativeSize() {
        return 1;
    }

    public final void writeValue(MemoryAccessor writer, int index, boolean byRef) {
        writer.writeByteArray(index, getDelegateBuffer().readByteArray(getDelegateOffset(), getSize()), 0, getSize());
    }

    public final void readValue(MemoryAccessor reader, int offset, boolean byRef) {
        getDelegateBuffer().writeByteArray(getDelegateOffset(), reader.readByteArray(offset, getSize()));
    }

    /**
     * decode receives a fresh copy of the stored bytes, so changing that array leaves the
     * parameter untouched.
     */
    public final double getValue() {
        return decode(getDelegateBuffer().readByteArray(getDelegateOffset(), getSize()));
    }

    protected abstract double decode(byte[] bytes);

    /**
     * The result may be no longer than size, because writeByteArray copies its full length into
     * the size-byte storage and System.arraycopy throws on overflow.
     */
    protected abstract byte[] encode(double value);

    /**
     * Offsets are passed only to checkOffset(). Every copy starts at index 0 of both arrays,
     * which matches a parameter that sits at offset 0.
     */
    final static class ByteArrayStorage extends AbstractMemoryAccessor {
        private byte[] bytes;

        public ByteArrayStorage(int size) {
            bytes = new byte[size];
        }

        public final byte[] readByteArray(int offset, int size) {
            checkOffset(offset);
            byte[] value = new byte[size];
            System.arraycopy(bytes, 0, value, 0, size);
            return value;
        }

        public final void writeByteArray(int offset, byte[] newValue) {
            checkOffset(offset);
            System.arraycopy(newValue, 0, bytes, 0, newValue.length);
        }

        public final void writeByteArray(int writerOffset, byte[] newValue, int readerOffset, int size) {
            checkOffset(writerOffset);
            System.arraycopy(newValue, 0, bytes, 0, size);
        }

        public final void readByteArray(int readerOffset, byte[] destValue, int writerOffset, int size) {
            checkOffset(readerOffset);
            System.arraycopy(bytes, 0, destValue, 0, size);
        }
    }

    public String toString() {
        return Double.toString(getValue());
    }
}
