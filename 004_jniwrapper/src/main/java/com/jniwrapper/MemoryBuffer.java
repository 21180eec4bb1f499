package com.jniwrapper;

/**
 * A block of native memory.<br>
 *
 * The capacity of this buffer can be fetched using {@link #getSize}.
 */
public interface MemoryBuffer extends DataBuffer
{
    /**
     * Gets the address of the memory buffer.
     * @return the address of the memory buffer.
     */
    long getAddress();

    /**
     * Gets the capacity of the memory buffer.
     * @return the capacity of the memory buffer.
     */
    int getSize();
}
