package com.jniwrapper;

/**
 * This interface is used to abstract out internal buffer implementation.
 */
public interface DataBuffer {

    /**
     * Inserts a <code>byte</code> into this <code>DataBuffer</code>.
     *
     * @param offset Offset from the beginning of the buffer.
     */
    void writeByte(int offset, byte value);

    /**
     * Returns the <code>byte</code> at the specified offset in this buffer.
     *
     * @param offset Offset from the beginning of the buffer.
     */
    byte readByte(int offset);

    /**
     * Inserts a <code>short</code> into this <code>DataBuffer</code>.
     *
     * @param offset Offset from the beginning of the buffer.
     */
    void writeShort(int offset, short value);

    /**
     * Returns the <code>short</code> at the specified offset in this buffer.
     *
     * @param offset Offset from the beginning of the buffer.
     */
    short readShort(int offset);

    /**
     * Inserts a <code>int</code> into this <code>DataBuffer</code>.
     *
     * @param offset Offset from the beginning of the buffer.
     */
    void writeInt(int offset, int value);

    /**
     * Returns the <code>int</code> at the specified offset in this buffer.
     *
     * @param offset Offset from the beginning of the buffer.
     */
    int readInt(int offset);

    /**
     * Inserts a <code>long</code> into this <code>DataBuffer</code>.
     *
     * @param offset Offset from the beginning of the buffer.
     */
    void writeLong(int offset, long value);

    /**
     * Returns the <code>long</code> at the specified offset in this buffer.
     *
     * @param offset Offset from the beginning of the buffer.
     */
    long readLong(int offset);

    /**
     * Inserts a <code>long</code> into this <code>DataBuffer</code>.
     *
     * @param offset Offset from the beginning of the buffer.
     */
    void writePointer(int offset, long value);

    /**
     * Returns the <code>long</code> value at the specified offset in this buffer.
     *
     * @param offset Offset from the beginning of the buffer.
     */
    long readPointer(int offset);

    /**
     * Inserts a byte array into this <code>DataBuffer</code>.
     */
    void writeByteArray(int offset, byte[] value, int valueOffset, int size);

    /**
     * Reads the specified number of bytes from the buffer
     * at the specified offset into the target array.
     *
     * @param offset Offset from the beginning of the buffer.
     */
    void readByteArray(int offset, byte[] target, int targetOffset, int size);

    /**
     * Inserts a byte array into this <code>DataBuffer</code>.
     */
    void writeByteArray(int offset, byte[] value);

    /**
     * Returns the byte array of the specified size from the buffer
     * at the specified offset.
     *
     * @param offset Offset from the beginning of the buffer.
     */
    byte[] readByteArray(int offset, int size);

    /**
     * Reallocates array memory so it can hold given number of elements.
     *
     * @param newSize Required number of elements
     */
    void resize(int newSize);

}
