/*
 * Static natives that read and write bytes, 16-, 32- and 64-bit integers, byte arrays and
 * pointers, each addressed by a base pointer and an offset. As in MemoryManager, class
 * initialization loads JNIWrapper's native library and checks the license before any of them can
 * be called.
 */
package com.jniwrapper;

public final class MemoryManager13
{
    static
    {
        Library.load();
        PlatformLicense.getInstance().checkLicense();
    }

    public static native void writeByte(long ptr, int offset, byte value);
    public static native byte readByte(long ptr, int offset);

    public static native void writeInt16(long ptr, int offset, short value);
    public static native short readInt16(long ptr, int offset);

    public static native void writeInt32(long ptr, int offset, int value);
    public static native int readInt32(long ptr, int offset);

    public static native void writeInt64(long ptr, int offset, long value);
    public static native long readInt64(long ptr, int offset);

    /**
     * Copies length bytes between native memory and buf, starting at bufOffset in the array.
     */
    public static native void writeByteArray(long ptr, int offset, byte buf[], int bufOffset, int length);
    public static native void readByteArray(long ptr, int offset, byte buf[], int bufOffset, int length);

    public static native void writePointer(long ptr, int offset, long value);
    public static native long readPointer(long ptr, int offset);
}
