package com.jniwrapper;

/**
 * A block of native memory: a buffer that also knows its address and size.
 */
public interface Memory extends BufferAccessor
{
    long getAddress();

    int getSize();
}
