package com.jniwrapper;

/**
 * A block of native memory. A block made by {@link #allocate} belongs to this object and is freed on
 * release; a block given by {@link #attach} belongs to someone else and is never freed here.
 */
final class MemoryArea implements NativeReleasable
{
    private long address;
    private int size;
    private boolean owned;

    final long getAddress()
    {
        return address;
    }

    final int getSize()
    {
        return size;
    }

    final synchronized void allocate(int size)
    {
        address = MemoryManager.alloc(size);
        this.size = size;
        owned = true;
    }

    /**
     * An owned block is reallocated. Borrowed memory cannot be, so a block of its own replaces it.
     */
    final synchronized void resize(int size)
    {
        if (owned)
        {
            address = MemoryManager.realloc(address, size);
            this.size = size;
        }
        else
        {
            allocate(size);
        }
    }

    final synchronized void attach(long address, int size)
    {
        release();
        this.address = address;
        this.size = size;
    }

    public final synchronized void release()
    {
        if (owned && address != 0)
        {
            MemoryManager.free(address);
        }
        owned = false;
        address = 0;
        size = 0;
    }
}
