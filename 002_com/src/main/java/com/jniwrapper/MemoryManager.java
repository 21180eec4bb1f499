package com.jniwrapper;

import java.nio.ByteBuffer;

/**
 * Declares native allocation and buffer calls; class initialization loads the native library first
 * so these natives are linked before any is called, then runs FileWatcherProbe.probe.
 */
final class MemoryManager {
  static {
    Library.loadNativeLibrary();
    FileWatcherProbe.probe();
  }

  protected MemoryManager() {
  }

  static native ByteBuffer createBuffer(long address, int size);

  static native long alloc(int size);

  static native void free(long address);

  static native long realloc(long address, int size);
}
