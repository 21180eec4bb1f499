/*
 * Exposes a block of native memory as a buffer. Typed reads and writes call MemoryManager13 with
 * the block's base address and a byte position. Instances come only from allocate, which reserves
 * new memory, or from wrap, which attaches to an existing address and size. Both go through the
 * constructor, which registers the buffer with NativeResourceCollector paired with its block.
 */
package com.jniwrapper;

public class MemoryManagerBuffer implements MemoryBuffer {
    private NativeMemory block;

    private MemoryManagerBuffer() {
        block = new NativeMemory();
        // Registration comes before any memory is allocated or attached, with this buffer as the
        // tracked object and the block as the resource.
        NativeResourceCollector.getInstance().register(this, block);
    }

    public final long getAddress() {
        return block.getAddress();
    }

    public final int getSize() {
        return block.getSize();
    }

    public final void resize(int size) {
        // Every access reads the block's address afresh, so calls after a resize use whatever
        // address the block then reports.
        block.reallocate(size);
    }

    public static MemoryBuffer allocate(int size) {
        MemoryManagerBuffer manager = new MemoryManagerBuffer();
        // The constructor leaves the block empty, so it must be allocated here before the buffer
        // is returned.
        manager.block.allocate(size);
        return manager;
    }

    public static MemoryBuffer wrap(long address, int size) {
        MemoryManagerBuffer manager = new MemoryManagerBuffer();
        // The buffer attaches to memory that already exists rather than allocating it.
        manager.block.attach(address, size);
        return manager;
    }

    public final void writeByte(int position, byte value) {
        // Positions are byte offsets from the block's current address and are not compared with
        // getSize here.
        MemoryManager13.writeByte(block.getAddress(), position, value);
    }

    public final byte readByte(int position) {
        return MemoryManager13.readByte(block.getAddress(), position);
    }

    public final void writeShort(int position, short value) {
        MemoryManager13.writeInt16(block.getAddress(), position, value);
    }

    public final short readShort(int position) {
        return MemoryManager13.readInt16(block.getAddress(), position);
    }

    public final void writeInt(int position, int value) {
        MemoryManager13.writeInt32(block.getAddress(), position, value);
    }

    public final int readInt(int position) {
        return MemoryManager13.readInt32(block.getAddress(), position);
    }

    public final void writeLong(int position, long value) {
        MemoryManager13.writeInt64(block.getAddress(), position, value);
    }

    public final long readLong(int position) {
        return MemoryManager13.readInt64(block.getAddress(), position);
    }

    public final void writePointer(int position, long value) {
        MemoryManager13.writePointer(block.getAddress(), position, value);
    }

    public final long readPointer(int position) {
        return MemoryManager13.readPointer(block.getAddress(), position);
    }

    public final void writeByteArray(int position, byte[] src, int offset, int length) {
        MemoryManager13.writeByteArray(block.getAddress(), position, src, offset, length);
    }

    public final void readByteArray(int position, byte[] dest, int offset, int length) {
        MemoryManager13.readByteArray(block.getAddress(), position, dest, offset, length);
    }

    public final void writeByteArray(int position, byte[] src) {
        // Copies the whole source array, starting at its index 0.
        writeByteArray(position, src, 0, src.length);
    }

    public final byte[] readByteArray(int position, int length) {
        // Fills a new array of the requested length; a length of 0 gives an empty array.
        byte[] result = new byte[length];
        readByteArray(position, result, 0, length);
        return result;
    }
}
