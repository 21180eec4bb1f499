/*
 * Serves byte arrays through ByteArrayDataBuffer for both newDataBuffer and wrapDataBuffer. It
 * allocates native memory, or wraps it at a given address, through UnsafeMemoryBuffer.
 */
package com.jniwrapper;

public class BufferFactory14Unsafe extends DataBufferFactory {
    public final DataBuffer newDataBuffer(byte[] bytes) {
        return new ByteArrayDataBuffer(bytes);
    }

    public final DataBuffer wrapDataBuffer(byte[] bytes) {
        return newDataBuffer(bytes);
    }

    public final MemoryBuffer allocateMemory(int size) {
        return UnsafeMemoryBuffer.allocate(size);
    }

    public final MemoryBuffer allocateMemoryAt(long addr, int size) {
        return UnsafeMemoryBuffer.wrap(addr, size);
    }
}
