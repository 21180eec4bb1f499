/*
 * Builds byte-array buffers on NIO: both methods wrap the array, without copying it, in a
 * ByteBuffer set to the platform's native byte order. newDataBuffer hands that ByteBuffer to
 * NativeBuffer and wrapDataBuffer hands it to ByteBufferDataBuffer. Allocating native memory, or
 * wrapping an existing address, goes through NativeMemoryBuffer.
 */
package com.jniwrapper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BufferFactory14 extends DataBufferFactory {
    public final DataBuffer newDataBuffer(byte[] bytes) {
        ByteBuffer nioBuffer = ByteBuffer.wrap(bytes);
        nioBuffer.order(ByteOrder.nativeOrder());
        return new NativeBuffer(nioBuffer);
    }

    public final DataBuffer wrapDataBuffer(byte[] bytes) {
        ByteBuffer nioBuffer = ByteBuffer.wrap(bytes);
        nioBuffer.order(ByteOrder.nativeOrder());
        return new ByteBufferDataBuffer(nioBuffer);
    }

    public final MemoryBuffer allocateMemory(int size) {
        return NativeMemoryBuffer.allocate(size);
    }

    public final MemoryBuffer allocateMemoryAt(long addr, int size) {
        return NativeMemoryBuffer.wrap(addr, size);
    }
}
