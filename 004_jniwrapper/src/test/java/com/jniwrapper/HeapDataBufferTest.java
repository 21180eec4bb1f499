package com.jniwrapper;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

/**
 * The heap buffers of the factory need no licence. A bulk copy takes the slice of the caller's
 * array that the array offset names.
 */
class HeapDataBufferTest {

    @Test
    void bulkCopiesHonourTheArrayOffset() {
        byte[] source = {1, 2, 3, 4, 5, 6};
        DataBuffer[] buffers = {
                DataBufferFactory.getInstance().newDataBuffer(new byte[4]),
                DataBufferFactory.getInstance().wrapDataBuffer(new byte[4])};
        for (DataBuffer buffer : buffers) {
            buffer.writeByteArray(1, source, 3, 2);
            assertArrayEquals(new byte[] {0, 4, 5, 0}, buffer.readByteArray(0, 4), buffer.getClass().getName());

            byte[] target = {9, 9, 9, 9};
            buffer.readByteArray(1, target, 2, 2);
            assertArrayEquals(new byte[] {9, 9, 4, 5}, target, buffer.getClass().getName());
        }
    }
}
