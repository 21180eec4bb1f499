/*
 * Reads and writes values in a ByteBuffer at absolute offsets. Byte, short and int values each
 * take a whole slot: 8 bytes when the parameter alignment exceeds 4, otherwise 4. Pointers take 8
 * or 4 bytes by pointer length, and longs always take 8. Readers cast a slot back to the narrow
 * type, keeping its low bits. Byte order is whatever the wrapped buffer uses.
 */
package com.jniwrapper;

import java.nio.ByteBuffer;

/*
* A BufferAccessor over a ByteBuffer; small integers are stored in slots of the parameter alignment size.
*/
final class ParameterBufferAccessor implements BufferAccessor {
    final static private short pointerSize = PlatformContext.getParameterAlignment();
    final static private int longSize = PlatformContext.getPointerLength();

    private ByteBuffer buffer;

    /**
     * Leaves buffer null, so every access method would throw NullPointerException.
     */
    ParameterBufferAccessor() {
    }

    public ParameterBufferAccessor(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public final void writeByte2(int offset, byte byteValue) {
        if (pointerSize > 4) {
            // Example: writing byte -1 with an 8-byte alignment stores the sign-extended long -1
            // across all 8 bytes.
            buffer.putLong(offset, byteValue);
        } else {
            buffer.putInt(offset, byteValue);
        }
    }

    public final byte readByte2(int offset) {
        if (pointerSize > 4) {
            return (byte) buffer.getLong(offset);
        } else {
            return (byte) buffer.getInt(offset);
        }
    }

    public final void writeShort2(int offset, short shortValue) {
        if (pointerSize > 4) {
            buffer.putLong(offset, shortValue);
        } else {
            buffer.putInt(offset, shortValue);
        }
    }

    public final short readShort2(int offset) {
        if (pointerSize > 4) {
            return (short) buffer.getLong(offset);
        } else {
            return (short) buffer.getInt(offset);
        }
    }

    public final void writeInt2(int offset, int intValue) {
        if (pointerSize > 4) {
            buffer.putLong(offset, intValue);
        } else {
            buffer.putInt(offset, intValue);
        }
    }

    public final int readInt2(int offset) {
        if (pointerSize > 4) {
            return (int) buffer.getLong(offset);
        } else {
            return buffer.getInt(offset);
        }
    }

    public final void writeLong2(int offset, long longValue) {
        buffer.putLong(offset, longValue);
    }

    public final long readLong2(int offset) {
        return buffer.getLong(offset);
    }

    public final void writePointer2(int offset, long pointerValue) {
        // Pointer width follows getPointerLength, independent of the slot size used for small
        // integers.
        if (longSize > 4) {
            buffer.putLong(offset, pointerValue);
        } else {
            buffer.putInt(offset, (int) pointerValue);
        }
    }

    public final long readPointer2(int offset) {
        if (longSize > 4) {
            return buffer.getLong(offset);
        } else {
            return buffer.getInt(offset);
        }
    }

    public final void writeByteArrayRange(int offset, byte[] buff, int buffOffs, int length) {
        // Bulk copies move the buffer's position, unlike the absolute single-value calls.
        buffer.position(offset);
        buffer.put(buff, 0, length);
    }

    public final void readByteArrayRange(int offset, byte[] buff, int buffOffs, int length) {
        buffer.position(offset);
        buffer.get(buff, 0, length);
    }

    public final void writeByteArrayAt(int offset, byte[] buff) {
        writeByteArrayRange(offset, buff, 0, buff.length);
    }

    public final byte[] readByteArrayOf(int offset, int len) {
        byte[] buff = new byte[len];
        readByteArrayRange(offset, buff, 0, len);
        return buff;
    }

    public final void resize2(int byteCount) {
        // The buffer size is fixed, so resizing always throws.
        throw new UnsupportedOperationException("Method resize() is not implemented");
    }
}
