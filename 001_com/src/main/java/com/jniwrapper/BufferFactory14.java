/*
 * Supplies buffers for the memory block factory by wrapping byte arrays in ByteBuffers, behind
 * either a ByteBufferAccessor or a NioBuffer. Allocation and wrapping of native addresses go to
 * NativeBuffer.
 */
package com.jniwrapper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * {@link java.nio.ByteBuffer} based implementation of
 * {@link com.jniwrapper.MemoryBlockFactory}.
 */
class BufferFactory14 extends MemoryBlockFactory
{
    public BufferFactory14()
    {
    }

    public final Buffer wrapBuffer(byte[] data)
    {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        // Native byte order makes multibyte values laid out the way native code reads them.
        buffer.order(ByteOrder.nativeOrder());
        return new ByteBufferAccessor(buffer);
    }

    public final Buffer wrapRawBuffer(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        buffer.order(ByteOrder.nativeOrder());
        return new NioBuffer(buffer);
    }

    public final Sized allocate(int size)
    {
        return NativeBuffer.create(size);
    }

    public final Sized wrap(long address, int blockSize)
    {
        return NativeBuffer.wrap(address, blockSize);
    }

}
