/*
 * Backs a Memory with a native block. allocate or wrap sets up the block, then rebuildBuffer lays
 * a native-order byte buffer view over the block's address and size. The inherited accessor
 * methods read and write through that view.
 */
package com.jniwrapper;

import java.nio.ByteOrder;

final class NativeMemory extends ByteBufferAccessor implements Memory
{
    private MemoryBlock handle = new MemoryBlock();

    private NativeMemory()
    {
        // Registers the block with the collector, so the block is released once this wrapper
        // becomes phantom-reachable.
        NativeResourceCollector.getInstance().register(this, handle);
    }

    public final long getAddress()
    {
        return handle.getAddress();
    }

    public final int getSize()
    {
        return handle.getSize();
    }

    public final void resize2(final int newSize)
    {
        handle.reallocate(newSize);
        // The old view covers the previous address and size, so it is rebuilt after reallocation.
        rebuildBuffer();
    }

    /**
     * Allocates a new native memory block of the given size.
     * 
     * @param realSize
     *            the size of this memory.
     * @return the newly created memory
     */
    public static Memory allocate(final int realSize)
    {
        NativeMemory memory = new NativeMemory();
        memory.handle.allocate(realSize);
        memory.rebuildBuffer();
        return memory;
    }

    private void rebuildBuffer()
    {
        setBuffer(MemoryManager.createBuffer(handle.getAddress(), handle.getSize()).order(ByteOrder.nativeOrder()));
    }

    public static Memory wrap(final long address, final int size)
    {
        NativeMemory memory = new NativeMemory();
        memory.handle.wrapExternal(address, size);
        memory.rebuildBuffer();
        return memory;
    }
}
