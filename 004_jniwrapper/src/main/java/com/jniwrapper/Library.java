/*
 * Represents one native library and loads JNIWrapper's own native library, which every Library
 * needs first. A Library keeps only a path until ensureLoaded, getFunction or createFunction runs.
 * Loading encodes the path for the platform, passes it to a native loader and registers the
 * returned handle with NativeResourceCollector under this Library. The static state (loaded,
 * loader) is shared by all instances and covers only JNIWrapper's own library, which load loads
 * once and unloadLibrary removes from the caller's class loader through reflection.
 */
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
 *  Class represents native library<br>
 *
 *  The object of library class represents the native library.
 *  Certain library should be loaded before trying to call any
 *  functions containing in this library.
 */


public class Library
{
    /**
     * Passed to the loader by load, and searched for as a substring of loaded library names in
     * unloadLibrary.
     */
    public static final String libraryPrefix = PlatformContext.getPlatformSupport().getLibraryName();
    /**
     * Used only in the error message thrown when load fails.
     */
    public static final String librarySuffix = PlatformContext.getPlatformSupport().getLibraryFileName();

    /**
     * Shared by every instance. load sets it only after a successful load, so a failed attempt is
     * retried on the next call; unloadLibrary clears it only when it finds and unloads a matching
     * entry.
     */
    private static boolean loaded = false;
    private String libraryPath;
    /**
     * Null until loadFromPath runs; isHandleValid treats null as not loaded.
     */
    private NativeHandle handle;
    private static LibraryLoader loader = null;
    /**
     * The value -1 means no override; createFunction applies any other value to each new Function.
     */
    private byte callingConvention = -1;
    private static Logger logger = LoggerFactory.getLogger(Library.libraryClass == null ? (Library.libraryClass = classForName("com.jniwrapper.Library")) : Library.libraryClass);

    /**
     * Creates a new library object and associate it with a file containing native library.
     */
    public Library(String aLibraryPath)
    {
        libraryPath = aLibraryPath;
        // Fills the shared static loader now; the library itself is not loaded until ensureLoaded
        // runs.
        getLoader();
    }

    /**
     * Unloads the native JNIWrapper library from the class loader of the caller.
     * @return the name of the last inspected native library, or <code>null</code>.
     */
    public static String unloadLibrary()
    {
        String lib = null;

        if (loaded)
        {
            try
            {
                // The method is looked up by name on java.lang.System and invoked with no
                // arguments; any failure in these reflective steps ends in the catch below, which
                // ignores it.
                Method getCallerClass = (systemClass == null ? (systemClass = classForName("java.lang.System")) : systemClass).getDeclaredMethod("getCallerClass", new Class[0]);
                getCallerClass.setAccessible(true);
                Class caller = (Class) getCallerClass.invoke(null, new Object[0]);


                ClassLoader loader = caller.getClassLoader();

                Class loaderClass = loader.getClass();
                // The nativeLibraries and loadedLibraryNames fields are read from
                // java.lang.ClassLoader itself, so the walk climbs from the loader's own class up
                // to that class.
                while (!loaderClass.getName().equals("java.lang.ClassLoader"))
                    loaderClass = loaderClass.getSuperclass();
                String loaderClassName = loaderClass.getName();

                Field nativeLibraries = loaderClass.getDeclaredField("nativeLibraries");

                nativeLibraries.setAccessible(true);
                Vector nativeLibrariesVector = (Vector) nativeLibraries.get(loader);
                Field loadedLibraryNames = loaderClass.getDeclaredField("loadedLibraryNames");
                loadedLibraryNames.setAccessible(true);
                Vector loadedLibraryNamesVector = (Vector) loadedLibraryNames.get(loader);

                Class[] classes = loaderClass.getDeclaredClasses();
                Class nativeLibrary = null;
                // When several nested classes contain "NativeLibrary" in their name, the last
                // match is used.
                for (int i = 0; i < classes.length; i++)
                {
                    Class c = classes[i];
                    if (c.getName().indexOf("NativeLibrary") != -1)
                    {
                        nativeLibrary = c;
                    }
                }
                if (nativeLibrary == null)
                    throw new MissingResourceException("Failed to load subclass", loaderClassName, "NativeLibrary");

                Method unload = nativeLibrary.getDeclaredMethod("unload", new Class[0]);
                unload.setAccessible(true);
                Field name = nativeLibrary.getDeclaredField("name");
                name.setAccessible(true);

                Object tmp = null;

                // Only the first entry whose name contains libraryPrefix is unloaded and removed
                // from both vectors, so a later load reloads it.
                for (Iterator i = nativeLibrariesVector.iterator(); i.hasNext();)
                {
                    tmp = i.next();
                    lib = (String) name.get(tmp);

                    if (lib.indexOf(libraryPrefix) != -1)
                    {
                        unload.invoke(tmp, new Object[0]);
                        nativeLibrariesVector.remove(tmp);
                        loadedLibraryNamesVector.remove(lib);
                        loaded = false;
                        break;
                    }
                }


            }
            catch (Exception e)
            {
            }
        }
        // Null when nothing was loaded or a failure happened before the loop; if no entry matched,
        // this holds the name of the last entry inspected.
        return lib;
    }

    /**
     * Loads library
     */
    public static void load()
    {
        if (!loaded)
        {
            LibraryLoader loader = getLoader();
            if (!loaded)
            {
                try
                {
                    // The loader's error is replaced by one naming librarySuffix, so its original
                    // message is lost.
                    loader.loadLibrary(libraryPrefix);
                    loaded = true;
                }
                catch (UnsatisfiedLinkError unsatisfiedLinkError)
                {
                     throw new UnsatisfiedLinkError("Cannot load native JNIWrapper library (" + librarySuffix + ").");
                }
            }
        }
    }

    /**
     * JNIWrapper's own library is loaded first because loadLibrary is one of its natives. A valid
     * handle means nothing more is done; otherwise an existing file found by the loader is loaded
     * by absolute path, and in every other case the raw path goes to the native loader unchanged.
     */
    public final void ensureLoaded()
    {
        load();
        if (isHandleValid())
        {
          return;
        }
        File lib = getLoader().findLibrary(libraryPath);
        if (lib != null && lib.exists())
        {
            loadFromPath(lib.getAbsolutePath());
        }
        else
        {
            loadFromPath(libraryPath);
        }
    }

    /**
     * Builds a NUL-terminated byte string for the native loader. On Windows NT-family systems it
     * is UTF-16LE behind the two bytes FE FF, so "a.dll" gives 6 chars, 12 bytes and an array of
     * 14. Windows 9x uses the default charset, other platforms use UTF-8, and an unsupported
     * encoding also falls back to the default charset.
     */
    private void loadFromPath(String path)
    {
        byte[] stringCode;
        try
        {
            if (PlatformContext.isWindows())
            {
                if (PlatformContext.isNotWindows9x())
                {
                    byte[] pp = (path + '\0').getBytes("UTF_16LE");
                    stringCode = new byte[pp.length + 2];
                    stringCode[0] = (byte) 0xFE;
                    stringCode[1] = (byte) 0xFF;
                    System.arraycopy(pp, 0, stringCode, 2, pp.length);
                }
                else
                {
                    stringCode = (path + '\0').getBytes();
                }
            }
            else
            {
                stringCode = (path + '\0').getBytes("UTF8");
            }
        }
        catch (UnsupportedEncodingException e)
        {
            stringCode = (path + '\0').getBytes();
        }
        long rawHandle = loadLibrary(stringCode);
        handle = new NativeHandle(rawHandle);
        // Hands the handle to the collector, with this Library as its container.
        NativeResourceCollector.getInstance().register(this, handle);
    }

    private boolean isHandleValid()
    {
        return handle != null ? handle.isValid() : false;
    }

    /**
     * Returns atomic handle
     * @return atomic handle
     */
    public long getHandle()
    {
        // Requires a prior load: with no handle yet this throws NullPointerException.
        return handle.getHandle();
    }

    /**
     * Creates new function instance within library
     * @param name function name (unmangled)
     * @return function instance
     */
    private Function createFunction(String name)
    {
        // Loads lazily, so a Function is always created against a loaded handle.
        if(!isHandleValid())
        {
            ensureLoaded();
        }

        Function function = new Function(this, name);
        if(callingConvention != -1)
        {
            function.setConvention(callingConvention);
        }
        return function;
    }


    /**
     * Returns a function from library by name.
     *
     * @param   name  function's name to search a function.
     *
     * @return function of the library
     */
    public final Function getFunction(String name)
    {
        return createFunction(name);
    }

    public static LibraryLoader getLoader()
    {
        // Lazily uses the DefaultLibraryLoader singleton; the constructor, load and ensureLoaded
        // all go through here.
        if(loader == null)
        {
            loader = DefaultLibraryLoader.getInstance();
        }
        return loader;
    }

    /**
     * Receives the encoded bytes from loadFromPath and returns the raw handle that NativeHandle
     * wraps.
     */
    private native static long loadLibrary(byte[] libraryClassName);
    private native static void freeLibrary(long handle);

    /**
     * Cached Class objects, filled lazily through classForName on first use.
     */
    private static Class libraryClass;
    private static Class systemClass;

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError so the static
     * initializers need no try block.
     */
    private static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Frees a loaded library by its handle.
     */
    public static void free(long handle)
    {
        // Passes the handle straight to the native side without checking it.
        freeLibrary(handle);
    }
}
