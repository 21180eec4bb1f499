/*
 * Holds a floating-point value as raw bytes in a private ByteStorage of the given size, so
 * subclasses only supply encodeValue and decodeValue. The constructor encodes the starting double
 * into that storage at offset 0. write and read then copy those bytes unchanged to or from another
 * buffer, and getValue and toString decode them again when asked. Neither direction looks at the
 * promote flag.
 */
package com.jniwrapper;

public abstract class FloatingPointValue extends Parameter
{
    private final int size;

    protected FloatingPointValue(double value, int size) {
        super(new ByteStorage(size), 0);
        this.size = size;
        getBuffer().writeByteArray(getOffset(), encodeValue(value));
    }

    public final int getSize() {
        return size;
    }

    long getAlignment() {
        return 0x1;
    }

    public final void write(Buffer buffer, int offset, boolean promote) {
        byte[] buf = getBuffer().readByteArray(getOffset(), getSize());
        buffer.writeByteArray(offset, buf, 0, size);
    }

    public final void read(Buffer buffer, int offset, boolean promote) {
        byte[] buf = buffer.readByteArray(offset, size);
        getBuffer().writeByteArray(getOffset(), buf);
    }

    public final double getValue() {
        return decodeValue(getBuffer().readByteArray(getOffset(), getSize()));
    }

    protected abstract byte[] encodeValue(double value);

    protected abstract double decodeValue(byte[] bytes);

    /**
     * An Accessor over a single byte array. Every copy starts at index 0 of that array, and the
     * offset argument only goes through checkOffset. Asking for more bytes than the array holds
     * makes System.arraycopy throw IndexOutOfBoundsException.
     */
    static final class ByteStorage extends Accessor
    {
        private byte[] buffer;

        public ByteStorage(int size) {
            this.buffer = new byte[size];
        }

        public final byte[] readByteArray(int offset, int size) {
            checkOffset(offset);
            byte[] result = new byte[size];
            System.arraycopy(buffer, 0, result, 0, size);
            return result;
        }

        public final void writeByteArray(int offset, byte[] src) {
            checkOffset(offset);
            System.arraycopy(src, 0, buffer, 0, src.length);
        }

        public final void writeByteArray(int offset, byte[] src, int from, int length) {
            checkOffset(offset);
            System.arraycopy(src, from, buffer, 0, length);
        }

        public final void readByteArray(int offset, byte[] dst, int from, int length) {
            checkOffset(offset);
            System.arraycopy(buffer, 0, dst, from, length);
        }
    }

    public String toString() {
        return Double.toString(getValue());
    }
}
