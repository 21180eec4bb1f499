/*
 * Picks buffer implementations: byte arrays get big-endian ByteArrayBufferBE access on Mac OS
 * running on PowerPC and ByteArrayDataBuffer elsewhere. wrapDataBuffer returns the same as
 * newDataBuffer, and native memory comes from MemoryManagerBuffer.
 */
package com.jniwrapper;

public class BufferFactory13 extends DataBufferFactory {
  public final DataBuffer newDataBuffer(byte[] bytes) {
    if (PlatformContext.isMacOs() && PlatformContext.isPowerPc()) {
      return new ByteArrayBufferBE(bytes);
    } else {
      return new ByteArrayDataBuffer(bytes);
    }
  }

  public final DataBuffer wrapDataBuffer(byte[] bytes) {
    return newDataBuffer(bytes);
  }

  public final MemoryBuffer allocateMemory(int size) {
    return MemoryManagerBuffer.allocate(size);
  }

  public final MemoryBuffer allocateMemoryAt(long addr, int size) {
    return MemoryManagerBuffer.wrap(addr, size);
  }
}
