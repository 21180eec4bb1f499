/*
 * Base DataBuffer in which every read, write and resize operation throws
 * UnsupportedOperationException, so a subclass overrides only the operations it supports. Calls to
 * any other operation fail at once, and the message names the method. The static checkOffset
 * helper lets such subclasses reject any offset other than zero, for buffers that hold a single
 * value at the start.
 */
package com.jniwrapper;

public class AbstractBuffer implements DataBuffer {
    /**
     * Accepts only 0. Any other offset, positive or negative, throws IllegalArgumentException
     * carrying the rejected value.
     */
    public static void checkOffset(int offset) {
        if (offset != 0) {
            throw new IllegalArgumentException("Invalid offset:" + offset);
        }
    }

    /**
     * Each non-final operation below throws until a subclass overrides it. None falls back on the
     * others, so overriding writeInt does not make writeByte or writeByteArray work.
     */
    public void writeByte(int offset, byte value) {
        throw new UnsupportedOperationException("Method writeByte() is not implemented");
    }

    public byte readByte(int offset) {
        throw new UnsupportedOperationException("Method readByte() is not implemented");
    }

    public void writeShort(int offset, short value) {
        throw new UnsupportedOperationException("Method writeShort() is not implemented");
    }

    public short readShort(int offset) {
        throw new UnsupportedOperationException("Method readShort() is not implemented");
    }

    public void writeInt(int offset, int value) {
        throw new UnsupportedOperationException("Method writeInt() is not implemented");
    }

    public int readInt(int offset) {
        throw new UnsupportedOperationException("Method readInt() is not implemented");
    }

    public void writeLong(int offset, long value) {
        throw new UnsupportedOperationException("Method writeLong() is not implemented");
    }

    public long readLong(int offset) {
        throw new UnsupportedOperationException("Method readLong() is not implemented");
    }

    public void writePointer(int offset, long value) {
        throw new UnsupportedOperationException("Method writePointer() is not implemented");
    }

    public long readPointer(int offset) {
        throw new UnsupportedOperationException("Method readPointer() is not implemented");
    }

    public void writeByteArray(int offset, byte[] array, int fromOffset, int size) {
        throw new UnsupportedOperationException("Method writeByteArray() is not implemented");
    }

    public void readByteArray(int offset, byte[] array, int toOffset, int size) {
        throw new UnsupportedOperationException("Method readByteArray() is not implemented");
    }

    public void writeByteArray(int offset, byte[] array) {
        throw new UnsupportedOperationException("Method writeByteArray() is not implemented");
    }

    public byte[] readByteArray(int offset, int size) {
        throw new UnsupportedOperationException("Method readByteArray() is not implemented");
    }

    /**
     * Final, so no subclass can override it: resize throws for every buffer built on this class.
     */
    public final void resize(int newSize) {
        throw new UnsupportedOperationException("Method resize() is not implemented");
    }

}
