package com.jniwrapper;

/**
 * Typed reads and writes at byte offsets into a buffer.
 */
public interface MemoryAccessor
{
    void writeByte(int offset, byte value);

    byte readByte(int offset);

    void writeShort(int offset, short value);

    short readShort(int offset);

    void writeInt(int offset, int value);

    int readInt(int offset);

    void writeLong(int offset, long value);

    long readLong(int offset);

    /**Writes a pointer value to the buffer.
     *
     * @param offset Offset
     * @param value Value
     */
    void writePointer(int offset, long value);

    /**
     * Reads a pointer value from the buffer.
     *
     * @param offset Offset
     */
    long readPointer(int offset);

    void writeByteArray(int offset, byte[] bytes, int startIdx, int length);

    void readByteArray(int offset, byte[] bytes, int startIdx, int length);

    void writeByteArray(int offset, byte[] bytes);

    /**
     * Returns count bytes. The four-argument overload fills a caller-supplied array from startIdx
     * instead.
     */
    byte[] readByteArray(int offset, int count);

    void resize(int length);
}
