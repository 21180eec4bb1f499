/*
 * Exposes a block of native memory as a buffer. Scalar reads and writes go straight to
 * sun.misc.Unsafe at the block's base address plus a byte position, while byte-array copies go
 * through MemoryManager13. The Unsafe instance is fetched once, reflectively, when the class
 * initializes; if that fails, initialization throws IllegalStateException. Buffers come only from
 * allocate or wrap, and each new instance is registered with NativeResourceCollector together with
 * its block.
 */
package com.jniwrapper;

import java.lang.reflect.Field;

import sun.misc.Unsafe;

public class UnsafeMemoryBuffer implements MemoryBuffer {
    private static Unsafe unsafe;

    static {
        try {
            // The class object is loaded by name once and cached in ownClass.
            Class unsafeClass = UnsafeMemoryBuffer.ownClass == null ? (UnsafeMemoryBuffer.ownClass = loadClass("sun.misc.Unsafe")) : UnsafeMemoryBuffer.ownClass;
            Field f = unsafeClass.getDeclaredField("theUnsafe");
            // theUnsafe is a private static field, so access checks are disabled before it is read
            // with a null receiver.
            f.setAccessible(true);
            unsafe = (Unsafe) f.get(null);
        } catch (Exception e) {
            // The reflective failure is kept as the cause of the thrown exception.
            throw (IllegalStateException) new IllegalStateException("Cannot get the Unsafe").initCause(e);
        }
    }

    private NativeMemory block;

    private UnsafeMemoryBuffer() {
        block = new NativeMemory();
        // Registration comes before allocate or attach, so the pairing exists even before the
        // block holds memory.
        NativeResourceCollector.getInstance().register(this, block);
    }

    public final void writeByte(int position, byte value) {
        unsafe.putByte(address(position), value);
    }

    private long address(int position) {
        // Computed on every access from the block's current address, so a resize is picked up on
        // the next call. Base 0x1000 and position 8 give 0x1008; the position is not compared with
        // getSize.
        return block.getAddress() + position;
    }

    public final byte readByte(int position) {
        return unsafe.getByte(address(position));
    }

    public final void writeShort(int position, short value) {
        unsafe.putShort(address(position), value);
    }

    public final short readShort(int position) {
        return unsafe.getShort(address(position));
    }

    public final void writeInt(int position, int value) {
        unsafe.putInt(address(position), value);
    }

    public final int readInt(int position) {
        return unsafe.getInt(address(position));
    }

    public final void writeLong(int position, long value) {
        unsafe.putLong(address(position), value);
    }

    public final long readLong(int position) {
        return unsafe.getLong(address(position));
    }

    public final void writePointer(int position, long address) {
        // putAddress writes a value of native pointer width, 4 or 8 bytes depending on the
        // platform.
        unsafe.putAddress(address(position), address);
    }

    public final long readPointer(int position) {
        return unsafe.getAddress(address(position));
    }

    public final void writeByteArray(int position, byte[] src, int offset, int length) {
        // Bulk copies pass the base address and the position separately to MemoryManager13 instead
        // of using Unsafe.
        MemoryManager13.writeByteArray(block.getAddress(), position, src, offset, length);
    }

    public final void readByteArray(int position, byte[] dest, int offset, int length) {
        MemoryManager13.readByteArray(block.getAddress(), position, dest, offset, length);
    }

    public final void writeByteArray(int position, byte[] src) {
        // Copies the whole source array from index 0.
        writeByteArray(position, src, 0, src.length);
    }

    public final byte[] readByteArray(int position, int length) {
        // A length of 0 yields an empty array without touching native memory beyond the call.
        byte[] result = new byte[length];
        readByteArray(position, result, 0, length);
        return result;
    }

    public final long getAddress() {
        return block.getAddress();
    }

    public final int getSize() {
        return block.getSize();
    }

    public final void resize(int size) {
        block.reallocate(size);
    }

    public static MemoryBuffer allocate(int size) {
        UnsafeMemoryBuffer unsafeMemoryBuffer = new UnsafeMemoryBuffer();
        // The constructor leaves the block empty, so memory of the requested size is allocated
        // before the buffer is returned.
        unsafeMemoryBuffer.block.allocate(size);
        return unsafeMemoryBuffer;
    }

    public static MemoryBuffer wrap(long address, int size) {
        UnsafeMemoryBuffer unsafeMemoryBuffer = new UnsafeMemoryBuffer();
        // Attaches to memory that already exists at the given address instead of allocating it.
        unsafeMemoryBuffer.block.attach(address, size);
        return unsafeMemoryBuffer;
    }

    private static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing class is rethrown as NoClassDefFoundError carrying the original message.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Caches the Unsafe class object loaded in the static initializer.
     */
    private static Class ownClass;
}
