/*
 * Binds one named function from a loaded Library and calls it through FunctionCaller. The
 * constructor looks up the native handle at once and registers a releaser with
 * NativeResourceCollector, which later unloads that handle against the library's handle. Each
 * invoke passes both handles and the current calling convention; the fixed-arity overloads only
 * pack their arguments into an array.
 */
package com.jniwrapper;

public class Function {
  private final Library library;
  private final long handle;
  private final String functionName;
  private byte callingConvention;
  /**
   * Read once at class initialization; PlatformContext.getDefaultCallingConvention loads the
   * native library and queries it on first use.
   */
  private static byte defaultCallingConvention = PlatformContext.getDefaultCallingConvention();

  Function(Library library, String functionName) {
    this.callingConvention = defaultCallingConvention;
    this.library = library;
    this.functionName = functionName;
    // Library.getHandle reads the handle of an already loaded library, so loading must come first,
    // as getFunction ensures.
    this.handle = loadFunc(this.library.getHandle(), this.functionName);
    NativeResourceCollector.getInstance().register(this, new Function.HandleReleaser(this.library, this.handle));
  }

  public final void setCallingConvention(byte convention) {
    // Zero means "use the default" rather than a convention numbered zero.
    if (convention == 0) {
      this.callingConvention = defaultCallingConvention;
    } else {
      this.callingConvention = convention;
    }

  }

  private static final class HandleReleaser implements Releasable {
    private Library library;
    private long handle;

    public HandleReleaser(Library library, long handle) {
      this.library = library;
      this.handle = handle;
    }

    public final void release() {
      // Zeroing the handle below makes any later release do nothing, so the function is unloaded
      // at most once.
      if (this.handle != 0L) {
        Function.unloadFunc(this.library.getHandle(), this.handle);
      }

      this.handle = 0L;
      this.library = null;
    }
  }

  public final long invoke(NativeObject returnValue, NativeObject[] arguments) {
    FunctionCaller nativeCall = FunctionCaller.getInstance();
    long libraryHandle = this.library.getHandle();
    long functionHandle = this.handle;
    return nativeCall.invoke(libraryHandle, functionHandle, this.callingConvention, returnValue, arguments);
  }

  public final long invoke(NativeObject returnValue) {
    // With no arguments a null array is passed, not an empty one.
    return this.invoke(returnValue, (NativeObject[])null);
  }

  public final long invoke(NativeObject returnValue, NativeObject first) {
    return this.invoke(returnValue, new NativeObject[]{first});
  }

  public final long invoke(NativeObject returnValue, NativeObject first, NativeObject second) {
    return this.invoke(returnValue, new NativeObject[]{first, second});
  }

  public final long invoke(NativeObject returnValue, NativeObject first, NativeObject second, NativeObject third) {
    return this.invoke(returnValue, new NativeObject[]{first, second, third});
  }

  public final long invoke(NativeObject returnValue, NativeObject first, NativeObject second, NativeObject third, NativeObject fourth) {
    return this.invoke(returnValue, new NativeObject[]{first, second, third, fourth});
  }

  static final native long loadFunc(long libraryHandle, String name);

  static final native void unloadFunc(long libraryHandle, long functionHandle);

  static final native int invokeCFunc(long libraryHandle, long functionHandle, byte callingConvention, byte[] buffer, int first, int second, int[] values, int count);

  static {
    new NullLibrary();
  }
}
