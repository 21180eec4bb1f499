/*
 * Buffer backed by a native memory area, which is either freshly allocated by create or attached
 * to an existing address by wrap. After allocating or resizing, it rebuilds the ByteBuffer view
 * over the area's current address and size in native byte order. Each instance registers its area
 * with the resource collector.
 */
package com.jniwrapper;

import java.nio.ByteOrder;

/**
 * {@link Sized} implementation providing access to a native memory storage.
 *
 */
final class NativeBuffer extends ByteBufferAccessor implements Sized
{
  private MemoryArea memory;

  private NativeBuffer()
  {
    super();
    memory = new MemoryArea();
    // The area is released once this buffer is only phantom-reachable, or at VM shutdown.
    NativeResourceCollector.getInstance().register(this,memory);
  }

  public final long getLongValue()
  {
    return memory.getAddress();
  }

  public final int getIntValue()
  {
    return memory.getSize();
  }

  public final void resize(int size)
  {
    memory.resize(size);
    // The view is rebuilt so that it matches the area's new address and size.
    allocateBuffer();
  }

  public static Sized create(int initialSize)
  {
    NativeBuffer nativeBuffer = new NativeBuffer();
    nativeBuffer.memory.allocate(initialSize);
    nativeBuffer.allocateBuffer();
    return nativeBuffer;
  }

  private void allocateBuffer()
  {
    setBuffer(MemoryManager.createBuffer(memory.getAddress(), memory.getSize()).order(ByteOrder.nativeOrder()));
  }

  public static Sized wrap(long address, int size)
  {
    NativeBuffer nativeBuffer = new NativeBuffer();
    nativeBuffer.memory.attach(address, size);
    nativeBuffer.allocateBuffer();
    return nativeBuffer;

  }
}
