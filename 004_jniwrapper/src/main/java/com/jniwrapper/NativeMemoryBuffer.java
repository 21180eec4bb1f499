/*
 * A memory buffer backed by a NativeMemory allocation. allocate reserves new memory and wrap
 * attaches to an existing pointer; both then bind a native-order ByteBuffer over the allocation's
 * address and size. The constructor registers each buffer with its allocation in
 * NativeResourceCollector.
 */
package com.jniwrapper;

import java.nio.ByteOrder;

public class NativeMemoryBuffer extends NativeBuffer implements MemoryBuffer {

    private NativeMemory allocation = new NativeMemory();

    /**
     * Private so that buffers come only from allocate or wrap, which fill in the allocation after
     * this registration.
     */
    private NativeMemoryBuffer() {
        NativeResourceCollector.getInstance().register(this, allocation);
    }

    public final long getAddress() {
        return allocation.getAddress();
    }

    public final int getSize() {
        return allocation.getSize();
    }

    /**
     * Rebinding after the reallocation keeps the ByteBuffer view matched to the allocation's
     * current address and size.
     */
    public final void resize(int newSize) {
        allocation.reallocate(newSize);
        bindBuffer();
    }

    public static MemoryBuffer allocate(int size) {
        NativeMemoryBuffer buffer = new NativeMemoryBuffer();
        buffer.allocation.allocate(size);
        buffer.bindBuffer();
        return buffer;
    }

    private void bindBuffer() {
        setBuffer(MemoryManager.createBuffer(allocation.getAddress(), allocation.getSize()).order(ByteOrder.nativeOrder()));
    }

    public static MemoryBuffer wrap(long nativePtr, int size) {
        NativeMemoryBuffer buffer = new NativeMemoryBuffer();
        buffer.allocation.attach(nativePtr, size);
        buffer.bindBuffer();
        return buffer;
    }
}
