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

/**
 * Represents a dynamic loadable library. That class is responsible for loading the library if it is not already loaded,
 * for unloading the library and returning library's function.
 *
 * @see Function
 */
public class Library {
    public final static String libraryName;
    public final static String libraryFileName;
    private static Class cachedLibraryClass;
    private static Class cachedLoaderClass;
    private static boolean initialized = false;

    static {
        // Both names come from the platform binding chosen in the PlatformContext static
        // initializer.
        libraryName = PlatformContext.getPlatform().getLibraryName();
        libraryFileName = PlatformContext.getPlatform().getLibraryFileName();
    }

    private String path;
    private LibraryHandle loadedLibrary;
    /**
     * -1 means no library-wide convention; findFunction() then leaves each function at the
     * default.
     */
    private byte callingConvention = -1;
    private final Object lock = new Object();
    /**
     * Looks the class up by name once and caches it in cachedLibraryClass.
     */
    private static Logger logger =
            LoggerFactory.getLogger(cachedLibraryClass == null ? (cachedLibraryClass = loadClass("com.jniwrapper.Library")) : cachedLibraryClass);
    private static LibraryLoader loader = null;

    /**
     * Library constructor
     * <p>
     * The path is the name of library that you want to use. You can specify it as absolute path or
     * only by the name of library (if the library name follows the OS naming conventions)
     *
     * @param path path of library to be loaded into memory
     */
    public Library(String path) {
        this.path = path;
        // Creates the shared loader now, if it does not exist yet.
        getLoader();
    }


	/**
	 * This method ensures that the native JNIWrapper library is loaded
	 * 
	 * @throws UnsatisfiedLinkError if library cannot be loaded or if library is not compatible with current jniwrapper version
	 */
	public static void ensureLoaded() {
        // initialized is set only after loadLibrary succeeds, so a failed load is tried again on
        // the next call.
        if (!initialized) {
            LibraryLoader loader = getLoader();

            if (!initialized) {
                try {
                    loader.loadLibrary(libraryName);
                } catch (NamedLibrary e) {
                    final UnsatisfiedLinkError linkError = new UnsatisfiedLinkError("The native JNIWrapper library (" +
                            libraryFileName + ") found is not compatible with the current JNIWrapper version");
                    throw linkError;
                } catch (UnsatisfiedLinkError linkError) {
                    UnsatisfiedLinkError linkError1 = new UnsatisfiedLinkError("Cannot load native JNIWrapper library (" +
                            libraryFileName + ").");
                    throw linkError1;
                }
                initialized = true;
            }
        }
    }

    /**
     * Loads the library if it's not already loaded.
     * <p>
     * If library is already loaded, the method does nothing.
     *
     * @throws UnsatisfiedLinkError if library cannot be loaded
     */
    public final void load() {
        // we should ensure that the jniwrap library is loaded before any call of loadLibrary
        ensureLoaded();

        // Fast path; loading itself happens under the per-instance lock.
        if (isLoaded()) {
            return;
        }

        synchronized (lock) {
            // A file resolved by the loader is used when it exists. Otherwise the raw path goes to
            // native code, which searches by its own rules.
            final File res = Library.getLoader().findLibrary(path);
            if (res != null && res.exists()) {
                loadFromPath(res.getAbsolutePath());
            } else {
                loadFromPath(path);
            }
        }
    }

    /**
     * A terminating zero is added before encoding, so native code gets a C string. On non-Windows
     * it is UTF-8. On Unicode Windows it is UTF-16LE behind a 2-byte prefix, e.g. "a" gives 4
     * bytes plus 2 = 6. On other systems it uses the default charset.
     */
    private void loadFromPath(String path) {
        byte[] pathBytes;
        try {
            if (!PlatformContext.isWindows()) {
                pathBytes = (path + '\0').getBytes("UTF8");
            } else if (PlatformContext.isUnicodeSupported()) {
                final byte[] bytes = (path + '\0').getBytes("UTF_16LE");
                // prefix the path with the bytes FE FF
                pathBytes = new byte[bytes.length + 2];
                pathBytes[0] = (byte) 0xFE;
                pathBytes[1] = (byte) 0xFF;
                System.arraycopy(bytes, 0, pathBytes, 2, bytes.length);
            } else {
                pathBytes = (path + '\0').getBytes();
            }
        } catch (UnsupportedEncodingException e) {
            // If the named charset is rejected, the default charset is used.
            pathBytes = (path + '\0').getBytes();
        }

        final long handle = loadLibrary(pathBytes);
        // Each load replaces the previous handle object.
        loadedLibrary = new LibraryHandle(handle);
        NativeResourceCollector.getInstance().register(this, loadedLibrary);
    }

    /**
     * False before the first load and after the handle has been reset.
     */
    private boolean isLoaded() {
        synchronized (lock) {
            if (loadedLibrary != null) {
                return loadedLibrary.isLoaded();
            }
        }

        return false;
    }

    /**
     * Returns the native handle of the loaded library.
     *
     * @return the loaded library handle
     */
    long getHandle() {
        // Precondition: the library has been loaded; before that loadedLibrary is null.
        return loadedLibrary.getHandle();
    }

    /**
     * Returns a {@link Function} proxy that will be used to invoke
     * the library function with specified name.
     *
     * @param functionName name of function that will be found
     * @return an instance of function proxy bound with it's library
     */
    public final Function findFunction(String functionName) {
        if (!isLoaded()) {
            load();
        }

        final Function function = new Function(this, functionName);
        // A library-wide convention overrides the default only when one has been set.
        if (callingConvention != -1) {
            function.setCallingConvention(callingConvention);
        }
        return function;
    }

    /**
     * Binds the Java parameter with the library global variable.
     *
     * @param name      name of variable
     * @param parameter parameter to be bound
     */
    public final void bindVariable(String name, Parameter parameter) {
        if (!isLoaded()) {
            load();
        }
        // The global's address is written into a scratch buffer and then read back through an
        // ObjectPointer that wraps parameter.
        final long address = getVariableHandle(getHandle(), name);
        ObjectPointer pointer = new ObjectPointer(parameter);

        ObjectPointer.AddressPointer adrPtr = new ObjectPointer.AddressPointer(address);
        LongBuffer buffer = new LongBuffer();
        adrPtr.writeValue(buffer, 0, false);
        pointer.readValue(buffer, 0, false);
        // What is registered for the parameter does nothing on reset.
        NativeResourceCollector.getInstance().register(parameter, new NullLibraryHandle(this));
    }

    private static final class LibraryHandle implements Resettable {
        private boolean loaded;

        public LibraryHandle(long handle) {
            this.handle = handle;
            loaded = true;
        }

        private long handle;

        public final boolean isLoaded() {
            return loaded;
        }

        public final long getHandle() {
            return handle;
        }

        public final void reset() {
            // The handle is freed at most once; after that loaded stays false.
            if (loaded) {
                releaseHandle(handle);
            }
            loaded = false;
        }
    }

    private static final class NullLibraryHandle implements Resettable {
        private final Library lib;

        /**
         * The library is held so that it stays reachable while the bound parameter is.
         */
        public NullLibraryHandle(Library lib) {
            this.lib = lib;
        }

        public final void reset() {
            // does nothing
        }
    }

    private static native long loadLibrary(byte[] path);

    private static native void freeLibrary(long libHandle);

    private static native long getVariableHandle(long libHandle, String variableName);

    /**
     * Turns the checked ClassNotFoundException into an Error, so this can be used in field
     * initializers.
     */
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

    public static LibraryLoader getLoader() {
        // Created on first use and reused after that.
        if (loader == null) {
            loader = LibraryLoader.create();
        }

        return loader;
    }

    /**
     * Tries to unload the native JNIWrapper library from the class loader that loaded it.
     *
     * @return the name of unloaded library
     */
    public static String unloadLibrary() {
        // Returns null if the native library was never loaded. Any reflective failure is logged at
        // debug level and swallowed.
        String libName = null;
        if (initialized) {
            try {

                ClassLoader loader = cachedLoaderClass == null ?
                        (cachedLoaderClass = loadClass("com.jniwrapper.NativeResourceCollector")).getClassLoader() :
                        cachedLoaderClass.getClassLoader();

                // walk up to java.lang.ClassLoader, which keeps the native library lists
                Class clazz;
                // The loop body is empty; the loop header itself moves clazz up.
                for (clazz = loader.getClass(); !clazz.getName().equals("java.lang.ClassLoader"); clazz = clazz.getSuperclass()) {
                }

                String clName = clazz.getName();

                Field nativeLibsField = clazz.getDeclaredField("nativeLibraries");
                nativeLibsField.setAccessible(true);
                Vector nativeLibs = (Vector) nativeLibsField.get(loader);
                Field loadedLibsField = clazz.getDeclaredField("loadedLibraryNames");

                loadedLibsField.setAccessible(true);

                Vector loadedLibs = (Vector) loadedLibsField.get(loader);
                Class nativeLibraryClass = null;
                Class[] declaredClasses = clazz.getDeclaredClasses();
                for (int i = 0; i < declaredClasses.length; i++) {
                    Class declaredClass = declaredClasses[i];
                    // If several nested classes match, the last one wins.
                    if (declaredClass.getName().indexOf("NativeLibrary") != -1) {
                        nativeLibraryClass = declaredClass;
                    }
                }
                if (nativeLibraryClass == null)
                    throw new MissingResourceException("Failed to load subclass", clName, "NativeLibrary");

                Method unloadMeth = nativeLibraryClass.getDeclaredMethod("unload", null);
                unloadMeth.setAccessible(true);
                Field nameMember = nativeLibraryClass.getDeclaredField("name");
                nameMember.setAccessible(true);
                Object nativeLibrary = null;
                for (Iterator iterator = nativeLibs.iterator(); iterator.hasNext();) {
                    nativeLibrary = iterator.next();
                    libName = (String) nameMember.get(nativeLibrary);
                    // Matched by substring against libraryName; only the first match is unloaded.
                    if (libName.indexOf(libraryName) != -1) {
                        unloadMeth.invoke(nativeLibrary, null);
                        nativeLibs.remove(nativeLibrary);
                        loadedLibs.remove(libName);
                        initialized = false;
                        break;
                    }
                }
            } catch (Exception e) {
                logger.debug("Failed to unload native library", e);
            }
        }
        return libName;
    }
}
