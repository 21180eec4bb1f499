/*
 * Stores a single pointer-sized value in a Java field; every position that passes checkOffset
 * reads or writes that same value.
 */
package com.jniwrapper;

public class LongValueBuffer extends AbstractBuffer {
    private long value;

    public final long readPointer(int position) {
        checkOffset(position);
        return value;
    }

    public final void writePointer(int position, long address) {
        checkOffset(position);
        this.value = address;
    }
}
