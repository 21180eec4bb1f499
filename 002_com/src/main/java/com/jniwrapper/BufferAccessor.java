/*
 * Declares offset-based reads and writes of 8-, 16-, 32- and 64-bit integers, of pointer values
 * carried as long, and of byte arrays over a buffer, plus resizing that buffer.
 */
package com.jniwrapper;

/**
 * This interface provides facilities for buffer data manipulation.
 * 
 */

public interface BufferAccessor
{
    void writeByte2(int offset, byte b);

    byte readByte2(int offset);

    void writeShort2(int offset, short s);

    short readShort2(int offset);

    void writeInt2(int offset, int i);

    int readInt2(int offset);

    void writeLong2(int offset, long l);

    long readLong2(int offset);

    void writePointer2(int offset, long l);

    long readPointer2(int offset);

    void writeByteArrayRange(int offset, byte[] byteArray, int start, int length);

    void readByteArrayRange(int offset, byte[] byteArray, int start, int length);

    void writeByteArrayAt(int offset, byte[] byteArray);

    byte[] readByteArrayOf(int offset, int length);

    void resize2(int newSize);
}
