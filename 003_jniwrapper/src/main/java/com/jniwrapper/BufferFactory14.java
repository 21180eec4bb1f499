package com.jniwrapper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Factory for creating instances of <code>MemoryAccessor</code> and <code>Memory</code>
 * based on <code>java.nio.ByteBuffer</code>.
 */
class BufferFactory14 extends BufferFactory {

    public BufferFactory14() {
        // does nothing
    }

    /**
     * The array is wrapped without copying, so writes through the accessor land in bytes. Native
     * byte order matches what native code reads.
     */
    public final MemoryAccessor createAccessor(byte[] bytes) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
        byteBuffer.order(ByteOrder.nativeOrder());
        return new HeapBuffer(byteBuffer);
    }

    /**
     * Same wrapping as createAccessor(); only the accessor type differs.
     */
    public final MemoryAccessor createNativeAccessor(byte[] bytes) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
        byteBuffer.order(ByteOrder.nativeOrder());
        return new ByteBufferMemory(byteBuffer);
    }

    public final Memory createMemory(int n) {
        return DirectMemory.allocate(n);
    }

    public final Memory createMemory(long l, int n) {
        return DirectMemory.wrap(l, n);
    }
}
