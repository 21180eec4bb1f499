/*
 * Stores one long as a pointer buffer; every accepted offset reads and writes that same value.
 */
package com.jniwrapper;

final class LongMemory extends AbstractBufferAccessor
{
    private long value;

    public final long readPointer2(int offset)
    {
        checkOffset(offset);
        return value;
    }

    public final void writePointer2(int offset, long ptrVal)
    {
        checkOffset(offset);
        value = ptrVal;
    }
}
