/*
 * Wraps native memory as a MemoryBuffer: the factories either allocate a new area or reference an
 * existing handle and length. After creation, resize or reallocation, updateBuffer rebuilds the
 * byte-buffer view so it matches the current area.
 */
package com.jniwrapper;

import java.nio.ByteOrder;

class NativeMemoryBuffer extends e implements MemoryBuffer {

    private Y memory = new Y();

    private NativeMemoryBuffer() {
        // Registering in the private constructor means every instance from both factories is
        // handed to the collector together with its memory object.
        NativeResourceCollector.getInstance().addNativeResource(this, memory);
    }

    public long getHandle() {
        return memory.a();
    }

    public int getLength() {
        return memory.b();
    }

    public void resize(int newSize) {
        memory.resize(newSize);
        // The earlier view describes the old area, so it is replaced.
        updateBuffer();
    }

    public void setupReallocation(long newHandle, int newSize) {
        memory.setReallocatedArea(newHandle, newSize);
        updateBuffer();
    }

    public static MemoryBuffer allocate(int size) {
        NativeMemoryBuffer memSource = new NativeMemoryBuffer();
        memSource.memory.allocateMemory(size);
        memSource.updateBuffer();
        return memSource;
    }

    // Wraps the current native memory area in a native-order byte buffer.
    private void updateBuffer() {
        a(
                MemoryManager.createBuffer(memory.a(), memory.b()).order(ByteOrder.nativeOrder()));
    }

    public static MemoryBuffer createExternMemorySource(long handle, int length) {
        NativeMemoryBuffer memSource = new NativeMemoryBuffer();
        // No allocation happens here; the given area is only referenced.
        memSource.memory.setReferencedArea(handle, length);
        memSource.updateBuffer();
        return memSource;
    }
}
