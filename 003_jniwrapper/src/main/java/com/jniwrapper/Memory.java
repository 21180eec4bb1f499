package com.jniwrapper;

/**
 * A block of native memory with typed access.
 */
public interface Memory extends MemoryAccessor {
    long getAddress();

    int getSize();
}
