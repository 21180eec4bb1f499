package com.jniwrapper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.MissingResourceException;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Library {
  public static final String libraryName;
  public static final String libraryFileName;
  private static boolean loaded;
  private String path;
  private NativeHandle nativeHandle;
  private static PlatformLoader platform;
  private byte callingConvention;
  private static Logger log;
  private final Object lock;
  private static Class libraryClass;
  private static Class systemClass;

  public Library(String path) {
    this.callingConvention = -1;
    this.lock = new Object();
    this.path = path;
    getPlatform();
  }

  public static String unloadNativeLibrary() {
    String libraryPath = null;
    if (!loaded) {
      return libraryPath;
    } else {
      try {
        Method getCallerClass = (systemClass == null ? (systemClass = loadClass("java.lang.System")) : systemClass).getDeclaredMethod("getCallerClass", (Class[])null);
        getCallerClass.setAccessible(true);
        Class callerClass = (Class)getCallerClass.invoke((Object)null, (Object[])null);
        ClassLoader classLoader = callerClass.getClassLoader();
        Class loaderClass = classLoader.getClass();

        // walk up to java.lang.ClassLoader, which keeps the native library lists
        while (!loaderClass.getName().equals("java.lang.ClassLoader")) {
          loaderClass = loaderClass.getSuperclass();
        }

        String loaderClassName = loaderClass.getName();
        Field nativeLibrariesField = loaderClass.getDeclaredField("nativeLibraries");
        nativeLibrariesField.setAccessible(true);
        Vector nativeLibraries = (Vector)nativeLibrariesField.get(classLoader);
        Field loadedLibraryNamesField = loaderClass.getDeclaredField("loadedLibraryNames");
        loadedLibraryNamesField.setAccessible(true);
        Vector loadedLibraryNames = (Vector)loadedLibraryNamesField.get(classLoader);
        Class[] declaredClasses = loaderClass.getDeclaredClasses();
        Class nativeLibraryClass = null;

        for(int i = 0; i < declaredClasses.length; ++i) {
          Class declaredClass = declaredClasses[i];
          if (declaredClass.getName().indexOf("NativeLibrary") != -1) {
            nativeLibraryClass = declaredClass;
          }
        }

        if (nativeLibraryClass == null) {
          throw new MissingResourceException("Failed to load subclass", loaderClassName, "NativeLibrary");
        }

        Method unload;
        (unload = nativeLibraryClass.getDeclaredMethod("unload", (Class[])null)).setAccessible(true);
        Field nameField;
        (nameField = nativeLibraryClass.getDeclaredField("name")).setAccessible(true);
        Object nativeLibrary = null;

        Iterator iterator = nativeLibraries.iterator();
        while (iterator.hasNext()) {
          Object candidate = iterator.next();
          String candidatePath = (String)nameField.get(candidate);
          if (candidatePath.indexOf(libraryName) != -1) {
            nativeLibrary = candidate;
            libraryPath = candidatePath;
            unload.invoke(nativeLibrary, (Object[])null);
            loaded = false;
            break;
          }
        }

        if (nativeLibrary == null) {
          return null;
        }

        nativeLibraries.remove(nativeLibrary);
        loadedLibraryNames.remove(libraryPath);
        return libraryPath;
      } catch (Exception e) {
        log.debug("Failed to unload native library", e);
      }

      return libraryPath;
    }
  }

  public static void loadNativeLibrary() {
    if (!loaded) {
      PlatformLoader platformLoader = getPlatform();
      if (!loaded) {
        try {
          platformLoader.load(libraryName);
          loaded = true;
        } catch (WrapperFailureException e) {
          throw new UnsatisfiedLinkError("The native JNIWrapper library (" + libraryFileName + ") found is not compatible with the current JNIWrapper version");
        } catch (UnsatisfiedLinkError e) {
          throw new UnsatisfiedLinkError("Cannot load native JNIWrapper library (" + libraryFileName + ").");
        }
      }
    }
  }

  public final void load() {
    loadNativeLibrary();
    if (!this.isLoaded()) {
      synchronized(this.lock) {
        File file = getPlatform().findLibraryFile(this.path);
        if (file != null && file.exists()) {
          this.loadFromPath(file.getAbsolutePath());
        } else {
          this.loadFromPath(this.path);
        }

      }
    }
  }

  private void loadFromPath(String libraryPath) {
    byte[] pathBytes;
    try {
      if (PlatformContext.isWindows()) {
        if (PlatformContext.isUnicodeSupported()) {
          byte[] utf16Bytes = (libraryPath + '\u0000').getBytes("UTF_16LE");
          // two marker bytes ahead of the UTF-16LE path
          pathBytes = new byte[utf16Bytes.length + 2];
          pathBytes[0] = -2;
          pathBytes[1] = -1;
          System.arraycopy(utf16Bytes, 0, pathBytes, 2, utf16Bytes.length);
        } else {
          pathBytes = (libraryPath + '\u0000').getBytes();
        }
      } else {
        pathBytes = (libraryPath + '\u0000').getBytes("UTF8");
      }
    } catch (UnsupportedEncodingException e) {
      pathBytes = (libraryPath + '\u0000').getBytes();
    }

    long handle = loadLibrary(pathBytes);
    this.nativeHandle = new NativeHandle(handle);
    NativeResourceCollector.getInstance().register(this, this.nativeHandle);
  }

  private boolean isLoaded() {
    synchronized(this.lock) {
      return this.nativeHandle != null ? this.nativeHandle.isLoaded() : false;
    }

  }

  long getHandle() {
    return this.nativeHandle.getHandle();
  }

  public final Function getFunction(String name) {
    if (!this.isLoaded()) {
      this.load();
    }

    Function function;
    if (this.callingConvention != -1) {
      (function = new Function(this, name)).setCallingConvention(this.callingConvention);
    } else {
      function = new Function(this, name);
    }

    return function;
  }

  public final void bindVariable(String name, NativeObject variable) {
    if (!this.isLoaded()) {
      this.load();
    }

    long variableHandle = getVariableHandle(this.getHandle(), name);
    Pointer pointer = new Pointer(variable);
    Pointer.VoidPointer address = new Pointer.VoidPointer(variableHandle);
    LongMemory memory = new LongMemory();
    // hand the variable's address over to the pointer through memory
    address.writeTo(memory, 0, false);
    pointer.readFrom(memory, 0, false);
    NativeResourceCollector.getInstance().register(variable, new Library.NoOpReleasable(this));
  }

  public static PlatformLoader getPlatform() {
    if (platform == null) {
      platform = PlatformLoader.getInstance();
    }

    return platform;
  }

  private static native long loadLibrary(byte[] path);

  private static native void freeLibrary(long handle);

  private static native long getVariableHandle(long libraryHandle, String name);

  private static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  static void releaseHandle(long handle) {
    freeLibrary(handle);
  }

  static {
    libraryName = PlatformContext.getPlatform().getName();
    libraryFileName = PlatformContext.getPlatform().getLibraryName();
    loaded = false;
    platform = null;
    log = LoggerFactory.getLogger(libraryClass == null ? (libraryClass = loadClass("com.jniwrapper.Library")) : libraryClass);
  }

  private static final class NoOpReleasable implements Releasable {
    public NoOpReleasable(Library library) {
    }

    public final void release() {
    }
  }

  private static final class NativeHandle implements Releasable {
    private boolean loaded;
    private long handle;

    public NativeHandle(long handle) {
      this.handle = handle;
      this.loaded = true;
    }

    public final boolean isLoaded() {
      return this.loaded;
    }

    public final long getHandle() {
      return this.handle;
    }

    public final void release() {
      if (this.loaded) {
        Library.releaseHandle(this.handle);
      }

      this.loaded = false;
    }
  }
}
