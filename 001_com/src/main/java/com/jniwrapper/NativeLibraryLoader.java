/*
 * Resolves a native library name to a file and loads it. findLibrary turns a bare name into the
 * platform file name, then tries these sources in order: a JAR resource extracted into the temp
 * directory, a plain class-path resource file, and the search path that ClassLoaderLibraryFinder
 * builds from java.library.path plus the directory the class loader reports for the library
 * prefix. On Mac it also tries .dylib and lib-prefixed names. load passes a found file to
 * System.load and otherwise falls back to System.loadLibrary. One lazily created instance holds
 * the search path, and the static ownClass and stringClass fields cache Class lookups for both
 * static and nested code.
 */
package com.jniwrapper;

import com.teamdev.filewatch.Log;
import com.teamdev.filewatch.StreamUtils;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.StringTokenizer;

/**
 * Locates native libraries in JARs, the class path and the system library path
 * and loads them.
 */
public class NativeLibraryLoader
{

    /**
     * ownClass has no initializer where it is declared, so the value assigned here during class
     * initialization is kept when initialization reaches that declaration.
     */
    private static final Log logger = Log.getLogger(NativeLibraryLoader.ownClass == null ? (NativeLibraryLoader.ownClass = classForName("com.jniwrapper.NativeLibraryLoader")) :
                                                                                           NativeLibraryLoader.ownClass);

    /**
     * Created on the first getInstance call and reused after that, so the search path is built
     * only once.
     */
    private static NativeLibraryLoader instance = null;
    private SearchPath libraryLocator;

    private NativeLibraryLoader()
    {
        // Searches with this class's own loader, the system library path and
        // Library.libraryPrefix.
        this(((NativeLibraryLoader.ownClass == null) ? (NativeLibraryLoader.ownClass = NativeLibraryLoader.classForName("com.jniwrapper.NativeLibraryLoader")) : NativeLibraryLoader.ownClass).getClassLoader(), System.getProperty("java.library.path"), Library.libraryPrefix);
    }

    private NativeLibraryLoader(ClassLoader classLoader, String path, String prefix)
    {
        libraryLocator = new ClassLoaderLibraryFinder(classLoader, path, prefix);
    }

    /**
     * A SearchPath whose path string is java.library.path, extended with the directory where the
     * given class loader would find the prefix library.
     */
    static final class ClassLoaderLibraryFinder extends SearchPath
    {

        public final File findFile(final String fileName)
        {
            // The lookup runs inside doPrivileged, so file checks are made with this code's
            // permissions rather than the caller's.
            return (File) AccessController.doPrivileged(new PrivilegedAction() {
                public final Object run()
                {
                    return ClassLoaderLibraryFinder.super.findFile(fileName);
                }
            }
);
        }

       /**
        * getDeclaredMethod sees only methods declared on that exact class, so the loop climbs
        * superclasses; a loader subclass that declares no findLibrary resolves to the one declared
        * on ClassLoader.
        */
       private static Method getFindLibraryMethod(Class class1) throws NoSuchMethodException {

            while (class1 != null) {

                try {
                    return class1.getDeclaredMethod("findLibrary", stringClass == null ? (stringClass = NativeLibraryLoader.classForName("java.lang.String")) : stringClass);

                } catch (NoSuchMethodException e) {
                    class1 = class1.getSuperclass();
                }
            }

            // Reached only after the walk passes the top of the hierarchy and the class becomes
            // null.
            throw new NoSuchMethodException("Can't find findLibrary method");
        }

        static Method findLibraryMethod(Class class1) throws NoSuchMethodException {
            return getFindLibraryMethod(class1);
        }

        public ClassLoaderLibraryFinder(final ClassLoader classLoader, final String path, final String prefix)
        {

            // Appends the directory of the library found by the class loader to the search path
            super((String) AccessController.doPrivileged(new PrivilegedAction() {

                public final Object run() {

                    String s = path;
                    try {
                        Method method = findLibraryMethod(classLoader.getClass());
                        // ClassLoader.findLibrary is protected, so reflection must make it
                        // accessible before invoking it.
                        method.setAccessible(true);
                        Object obj = method.invoke(classLoader, new Object[] {prefix});

                        if (obj != null) {
                            File file = new File(obj.toString());
                            // Appends the parent directory with the platform separator; for
                            // example, path "/usr/lib" and result "/opt/app/libx.so" give
                            // "/usr/lib:/opt/app" where the separator is ':'.
                            s = s + File.pathSeparatorChar + file.getParent();
                        }
                    } catch (Exception e) {
                        // Any reflection failure is logged and the unextended path is used.
                        Log.getLogger(ownClass != null ? ownClass : (ownClass = classForName("com.jniwrapper.NativeLibraryLoader"))).logError("", e);
                    }

                    return s;
                }
            }
));
        }
    }


    public static NativeLibraryLoader getInstance()
    {
 if (instance == null){ instance = new NativeLibraryLoader();}
        return instance;
    }

    /**
     * Cached after the first derivation and shared by every call.
     */
    private static String libraryNameSuffix = null;

    public final File findLibrary(String name)
    {
        String libName = name;

        if (!(new File(name)).isAbsolute()) {

            libName = name;

            if (libraryNameSuffix == null) {

                int i ;
                // Maps a placeholder name and keeps what follows it as the platform suffix, such
                // as ".so" from "libFooLibraryName.so" or ".dll" from "FooLibraryName.dll".
                String libraryName = System.mapLibraryName("FooLibraryName");

                if ((i = libraryName.indexOf("FooLibraryName")) == -1) {
                    libraryNameSuffix = "";
                } else {
                    libraryNameSuffix = libraryName.substring(i + ("FooLibraryName").length());
                }
            }

            // Absolute names and names already ending in the suffix are kept as given. Names with
            // no dot are mapped, for example "foo" to "libfoo.so". Names such as "foo.1" are kept
            // unchanged.
            if (name.endsWith(libraryNameSuffix)) {
                libName = name;
            } else {


                if (libName.indexOf(".") == -1) {
                    libName = System.mapLibraryName(libName);
                }
            }
        }
        File file = null;

        URL url = null;
        try {
            url = getClass().getClassLoader().getResource(libName);
        } catch (Exception ex) {
            logger.logError("Could not find library URL using class's class loader", ex);
        }

        // A jar: URL cannot be opened as a file, so its bytes are copied out to the temp directory
        // first.
        if (url != null && url.getProtocol().startsWith("jar")) {
            logger.log("Finding library in JARs...");
            file = extractLibrary(url, libName);
        }

        if (file == null && url != null) {
            logger.log("Finding library in class path...");
            // Resource URLs percent-encode characters such as spaces, so the path is decoded
            // before the existence check.
            String s = urlToPath(url);
            file = new File(s);
            if (!file.exists() || !file.isFile()) {
                file = null;
            }
        }

        if (file == null) {
            logger.log("Finding library in system library path...");
            file = libraryLocator.findFile(libName);
        }

        // Uses the caller's original name, not the mapped one. "sub/foo" is tried as
        // "sub/foo.dylib" and then as "sub/libfoo.dylib".
        if (file == null && PlatformContext.isMac()) {
            logger.log("Finding library in system library path on Mac OS X...");
            if (!name.endsWith(".dylib") && !name.endsWith(".jnilib")) {
                name = name + ".dylib";
            }

            File fallbackLocation = libraryLocator.findFile(name);

            if (fallbackLocation == null) {


                int slashIndex = name.lastIndexOf("/");

                String libName2;

                if (slashIndex > 0) {

                    String resourcePath = name.substring(0, slashIndex);
                    String baseLibName = name.substring(slashIndex + 1);
                    libName2 = resourcePath + "/lib" + baseLibName;
                } else {
                    libName2 = "lib" + name;
                }

                fallbackLocation = libraryLocator.findFile(libName2);

            }

            // On Mac the fallback result is returned even when it is null.
            return fallbackLocation;
        }

        return file;
    }

    /**
     * Splits on '%' and keeps the first token as literal text. In each later token the first two
     * characters are read as a hex byte, and the collected bytes are decoded as UTF-8 once literal
     * text follows or the input ends. This keeps multi-byte escapes such as "%C3%A9" together as
     * one character, and "/a%20b" becomes "/a b".
     */
    private static String urlToPath(URL url)
    {
        String file = url.getFile();
        int n;
        StringBuffer buffer = new StringBuffer();
        String token;
        StringTokenizer st = new StringTokenizer(file, "%", false);
        if ((n = st.countTokens()) > 0) {
            if ((token = st.nextToken()) != null) {
                buffer.append(token);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            while (st.hasMoreTokens()) {
                token = st.nextToken();
                bytes.write(Integer.parseInt(token.substring(0, 2), 16));
                if (token.length() > 2 || !st.hasMoreTokens()) {
                    buffer.append(new String(bytes.toByteArray(), Charset.forName("UTF-8")));
                    bytes.reset();
                }
                buffer.append(token.substring(2));
            }
            file = buffer.toString();
        }
        return file;
    }

    public final void load(final String name)
    {
        File fileLibraryPath;
        // With no file found, the original name is left to the JVM's own library lookup.
        if ((fileLibraryPath = findLibrary(name)) == null) {
            AccessController.doPrivileged(new PrivilegedAction() {

                public final Object run()
                {
                    System.loadLibrary(name);
                    return null;
                }
            }
);
            return;
        }
        String absolutePath = fileLibraryPath.getAbsolutePath();
        logger.log("Loading library from " + absolutePath);
        // System.load requires an absolute path.
        System.load(absolutePath);
    }

    private static File extractLibrary(URL url, String name)
    {
        File file = null;
        try {
            File tempDirectory = null;
            String libDirectoryPath = "";
            try {
                // If reading the property throws, the temp directory is found from the parent of a
                // throwaway temp file, which is then deleted.
                libDirectoryPath = System.getProperty("java.io.tmpdir");
            } catch (Exception exception) {
                tempDirectory = File.createTempFile("~tmp", "");
                try {
                    libDirectoryPath = tempDirectory.getParent();
                } finally {
                    tempDirectory.delete();
                }
            }

            InputStream openStream = url.openStream();
            try {
                file = new File(libDirectoryPath, name);
                // An earlier copy is replaced. If it cannot be deleted, for example while it is
                // still loaded, the library is written to a new uniquely named file instead.
                if (file.exists()) {
                    if (!file.delete()) {
                        file = File.createTempFile("~tmp", name, new File(libDirectoryPath));
                    }
                }
                file.createNewFile();
                OutputStream fos = new FileOutputStream(file);
                try {
                    // Copies the resource in 1024-byte chunks, and both streams are closed by the
                    // finally blocks.
                    StreamUtils.copy(openStream, fos, 1024);
                } finally {
                    fos.close();
                }
            } finally {
                openStream.close();
            }
        } catch (Exception ex) {
            // Failures are handed to ExceptionUtil rather than thrown to findLibrary.
            ExceptionUtil.handleException(ex);
        }

        return file;
    }


    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError so the method can be used
     * in field initializers and conditional expressions.
     */
    static Class classForName(String className)
    {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static Class ownClass;
    /**
     * Filled lazily by getFindLibraryMethod with the String parameter type of findLibrary.
     */
    static Class stringClass;


}
