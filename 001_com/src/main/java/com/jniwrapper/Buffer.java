/*
 * Defines offset-addressed reads and writes of bytes, shorts, ints, longs, pointers and byte
 * arrays, plus resize; parameters move their data through it without depending on how the storage
 * behind it is held.
 */
package com.jniwrapper;

public interface Buffer
{

    public void writeByte(int offset, byte value);

    public byte readByte(int offset);


    public void writeShort(int offset, short value);

    public short readShort(int offset);


    public void writeInt(int offset, int value);

    public int readInt(int offset);


    public void writeLong(int offset, long value);

    public long readLong(int offset);


    public void writePointer(int offset, long value);

    public long readPointer(int offset);


    public void writeByteArray(int offset, byte[] source, int srcOffset, int length);

    public void readByteArray(int offset, byte[] destination, int dstOffset, int length);


    public void writeByteArray(int offset, byte[] source);

    public byte[] readByteArray(int offset, int length);


    public void resize(int size);

}
