/*
 * Memory backed by a native block: allocate creates a block of the given size, wrap attaches to an
 * existing address and size, and both then build a native-order ByteBuffer over the block for the
 * inherited heap-buffer accessors.
 */
package com.jniwrapper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

final class DirectMemory extends HeapBuffer implements Memory
{
    private MemoryBlock memory = new MemoryBlock();

    private DirectMemory()
    {
        // Registers the block with the collector, keyed on this object, so the block is reset once
        // this DirectMemory is phantom reachable or at JVM shutdown.
        NativeResourceCollector.getInstance().register(this, memory);
    }

    public final long getAddress()
    {
        return memory.getAddress();
    }

    public final int getSize()
    {
        return memory.getSize();
    }

    public final void resize(int newSize)
    {
        // The buffer is rebuilt afterwards from the block's current address and size, so it
        // matches the reallocated block.
        memory.reallocate(newSize);
        updateBuffer();
    }

    public static Memory allocate(int size)
    {
        DirectMemory memory = new DirectMemory();
        memory.memory.allocate(size);
        memory.updateBuffer();
        return memory;
    }

    private void updateBuffer()
    {
        ByteBuffer buffer = MemoryManager.createBuffer(memory.getAddress(), memory.getSize());
        buffer.order(ByteOrder.nativeOrder());
        setBuffer(buffer);
    }

    public static Memory wrap(long address, int size)
    {
        DirectMemory memory = new DirectMemory();
        memory.memory.attach(address, size);
        memory.updateBuffer();
        return memory;
    }
}
