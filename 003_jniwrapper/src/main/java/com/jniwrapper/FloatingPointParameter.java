package com.jniwrapper;

public abstract class FloatingPointParameter extends Parameter {
    private final int size;

    protected FloatingPointParameter(double initialValue, int size) {
        // The value lives in a private array of exactly size bytes at offset 0. encode() must
        // return no more than size bytes.
        super(new ByteArrayStorage(size), 0);
        this.size = size;
        memory().putBytes(offset(), encode(initialValue));
    }

    public final int getSize() {
        return size;
    }

    long getNativeSize() {
        return 1;
    }

    public final void write(MemoryAccessor writer, int index, boolean byRef) {
        // Always transfers exactly getSize() bytes, whatever byRef is.
        writer.putBytes(index, memory().getBytes(offset(), getSize()), 0, getSize());
    }

    public final void read(MemoryAccessor reader, int offset, boolean byRef) {
        memory().putBytes(offset(), reader.getBytes(offset, getSize()));
    }

    public final double getValue() {
        return decode(memory().getBytes(offset(), getSize()));
    }

    protected abstract double decode(byte[] bytes);

    protected abstract byte[] encode(double value);

    /**
     * Offsets are passed only to ensureCapacity(). Every copy starts at index 0 of both arrays,
     * which matches a parameter that sits at offset 0.
     */
    final static class ByteArrayStorage extends AbstractMemoryAccessor {
        private byte[] bytes;

        public ByteArrayStorage(int size) {
            bytes = new byte[size];
        }

        public final byte[] getBytes(int offset, int size) {
            ensureCapacity(offset);
            byte[] value = new byte[size];
            System.arraycopy(bytes, 0, value, 0, size);
            return value;
        }

        public final void putBytes(int offset, byte[] newValue) {
            ensureCapacity(offset);
            System.arraycopy(newValue, 0, bytes, 0, newValue.length);
        }

        public final void putBytes(int writerOffset, byte[] newValue, int readerOffset, int size) {
            ensureCapacity(writerOffset);
            System.arraycopy(newValue, 0, bytes, 0, size);
        }

        public final void readBytes(int readerOffset, byte[] destValue, int writerOffset, int size) {
            ensureCapacity(readerOffset);
            System.arraycopy(bytes, 0, destValue, 0, size);
        }
    }

    public String toString() {
        return Double.toString(getValue());
    }
}
