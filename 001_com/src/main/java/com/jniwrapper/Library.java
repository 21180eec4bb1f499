package com.jniwrapper;

import java.io.File;

/**
 * Provides the access to functionality of dynamic libraries, loads the libraries and gets
 * instances of classes for calling any function exported by the given library.
 *
 */
public class Library
{
    /**
     * The name passed to the loader in ensureInitialized. librarySuffix is used only in the error
     * message.
     */
    public static final String libraryPrefix = PlatformContext.getImplementation().getLibraryBaseName();

    public static final String librarySuffix = PlatformContext.getImplementation().getLibraryFileName();
    
    /**
     * Set only after the core library loads. A failed load leaves it false, so a later call tries
     * again.
     */
    private static boolean initialized = false;

    private String name;

    private LibraryHandle handle;
    private static NativeLibraryLoader nativeLoader = null;

    /**
     * -1 means no library-wide convention, and getFunction then leaves each Function at the
     * platform default.
     */
    private byte callingConvention = -1;

    /**
     * Creates a new library object with specified name of library.
     * <p>
     * Note that this constructor does not load native library.
     * You need manually call {@link #load} method or
     * this function will be called automatically when calling function from it.
     *
     * @param name name of the library
     */
    public Library(String name)
    {
        this.name = name;
        // Creates the shared loader early; the result is not kept here.
        getNativeLoader();
    }

    /**
     * Attempts to load JNIWrapper core library explicitly. This method might be used for preliminary initialization
     * of the library. In general for library users there is no need to call this method due to
     * its internal invocation in {@link #load()}.
     */
    public static void ensureInitialized()
    {
        if (!initialized)
        {
            NativeLibraryLoader loader = getNativeLoader();
            if (!initialized)
            {
                try
                {
                    // An UnsatisfiedLinkError from the loader is rethrown with a message naming
                    // librarySuffix. The original message is not kept.
                    loader.load(libraryPrefix);
                    initialized = true;
                }
                catch (UnsatisfiedLinkError error)
                {
                    throw new UnsatisfiedLinkError("Cannot load native JNIWrapper library (" + librarySuffix + ").");
                }
            }
        }
    }

    /**
     * Loads native <code>.dll</code> or <code>.so</code> file according the <code>name</code> passed
     * to constructor of this library
     */
    public final void load()
    {
        ensureInitialized();
        // Calling load on a loaded library does nothing.
        if (isLoaded())
        {
            return;
        }

        File library = getNativeLoader().findLibrary(name);
        // When the loader finds no existing file, the bare name is passed on and lookup is left to
        // the native side.
        if (library == null || !library.exists())
        {
            loadFromPath(name);
        }
        else {
            loadFromPath(library.getAbsolutePath());
        }
    }

    private void loadFromPath(String path) {
        // The name goes to native code as bytes with an explicit trailing NUL so it can be read as
        // a C string. getBytes uses the platform default charset.
        long handleValue = loadLibrary((new StringBuffer().
                append(path).append('\0').toString()).getBytes());

        handle = new LibraryHandle(handleValue);

        NativeResourceCollector.getInstance().register(Library.this, handle);
    }

    private boolean isLoaded()
    {
        if (handle != null)
        {
            return handle.isLoaded();
        }
        else
        {
            return false;
        }
    }

    /**
     * Throws NullPointerException if the library was never loaded, so callers load first.
     */
    long getHandle()
    {
        return handle.getHandle();
    }

    /**
     * Loads the library if needed and creates a <code>Function</code> for the
     * exported function with the given name.
     * @param  name  name of the exported function
     * @return  created instance of <code>Function</code> class ready to be called
     */
    public final Function getFunction(String name)
    {
        if (!isLoaded())
        {
            load();
        }

        Function function = new Function(this, name);
        // Only a convention set on the library overrides the platform default of new functions.
        if (callingConvention != -1)
        {
            function.setCallingConvention(callingConvention);
        }

        return function;
    }

    /**
     * Binds the given parameter to a variable exported by the native library.
     */
    public final void bindVariable(String varName, Parameter parameter)
    {
        if (!isLoaded())
        {
            load();
        }

        long varHandle = getVariableHandle(getHandle(), varName);
        Pointer variable = new Pointer(parameter);
        Pointer.VoidPointer address = new Pointer.VoidPointer(varHandle);

        // pass the variable address to the pointer through a scratch buffer
        LongStorage buffer = new LongStorage();
        address.write(buffer, 0, false);
        variable.read(buffer, 0, false);
        // NoOpRelease releases nothing; the variable's memory belongs to the library and is not
        // freed here.
        NativeResourceCollector.getInstance().register(parameter, new NoOpRelease(this));
    }

    private static native long loadLibrary(byte[] name);

    private static native void freeLibrary(long handle);

    private static native long getVariableHandle(long libHandle, String varName);

    private static final class LibraryHandle implements NativeReleasable {
        private boolean loaded;
        private long handle;

        public LibraryHandle(long handle) {
            this.handle = handle;
            loaded = true;
        }

        public final boolean isLoaded() {
            return loaded;
        }

        public final long getHandle() {
            return handle;
        }

        /**
         * Frees the library at most once; later calls only keep loaded false.
         */
        public final void release() {
            if (loaded) {
                Library.freeHandle(handle);
            }
            loaded = false;
        }

    }

    static void freeHandle(long handle) {
        freeLibrary(handle);
    }

    private static final class NoOpRelease implements NativeReleasable
    {

        public NoOpRelease(Library library) {
        }

        public final void release() {
        }
    }

    /**
     * Fetched lazily and cached for all Library objects.
     */
    public static NativeLibraryLoader getNativeLoader() {
        if (nativeLoader == null) {
            nativeLoader = NativeLibraryLoader.getInstance();
        }
        return nativeLoader;
    }
}
