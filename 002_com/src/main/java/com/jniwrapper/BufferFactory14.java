/*
 * Turns byte arrays into buffer accessors and obtains native memory, either fresh or at a known
 * address, by delegating to NativeMemory. Both buffer methods wrap the caller's array without
 * copying, so writes through the returned accessor land in that array.
 */
package com.jniwrapper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class BufferFactory14 extends BufferFactory {
  public BufferFactory14() {
  }

  public final BufferAccessor createBuffer(byte[] bytes) {
    ByteBuffer buffer = ByteBuffer.wrap(bytes);
    // ByteBuffer starts out big-endian; switching to native order makes multi-byte reads and
    // writes match how this machine lays out values for native code.
    buffer.order(ByteOrder.nativeOrder());
    return new ByteBufferAccessor(buffer);
  }

  public final BufferAccessor createWrappedBuffer(byte[] bytes) {
    ByteBuffer buffer = ByteBuffer.wrap(bytes);
    buffer.order(ByteOrder.nativeOrder());
    // Same setup as createBuffer, but wrapped as ParameterBufferAccessor instead of ByteBufferAccessor.
    return new ParameterBufferAccessor(buffer);
  }

  public final Memory allocateMemory(int size) {
    return NativeMemory.allocate(size);
  }

  public final Memory wrapMemory(long address, int size) {
    return NativeMemory.wrap(address, size);
  }
}
