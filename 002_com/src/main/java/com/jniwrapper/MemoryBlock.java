/*
 * Tracks one native memory block by address and size. The block is either allocated through
 * MemoryManager and owned, or wrapped from an external address and left for its owner to free.
 * allocate needs an empty block. Releasing frees only owned memory and resets address and size to
 * zero, so the block can be allocated again.
 */
package com.jniwrapper;

final class MemoryBlock implements Releasable
{
    private long address;
    private int size;
    private boolean external;

    public MemoryBlock()
    {
        setMemory(0, 0);
    }

    private void releaseIfOwned()
    {
        if(!external) {
            if(address != 0) {
                MemoryManager.free(address);
            }
        }
        setMemory(0, 0);
    }

    public final void allocate(int length)
    {
        if(address == 0) {
            setMemory(MemoryManager.alloc(length), length);
            external = false;
        } else {
            throw new IllegalStateException("Memory is already allocated");
        }
    }

    /**
     * Wraps previously allocated memory.
     */
    public final void wrapExternal(long address, int len)
    {
        // Wrapping the same address again keeps the old size and ownership flag.
        if(this.address != address) {
            releaseIfOwned();
            setMemory(address, len);
            external = true;
        }
    }

    private void setMemory(long address, int size)
    {
        this.address = address;
        this.size = size;
    }

    final long getAddress()
    {
        return address;
    }

    final int getSize()
    {
        return size;
    }

    public final void release()
    {
        releaseIfOwned();
    }

    public final void reallocate(int length)
    {
        // Only owned, allocated memory may be resized; external or empty blocks throw
        // IllegalStateException.
        if(address != 0) {
            if(!external) {
                address = MemoryManager.realloc(address, length);
                setMemory(address, length);
            } else {
                throw new IllegalStateException("External memory cannot be reallocated");
            }
        } else {
            throw new IllegalStateException("Memory is not allocated yet");
        }
    }
}
