/*
 * Finds native libraries and loads them with System.load. findLibrary first turns a bare name into
 * the platform file name. It then searches class loader resources, copying any found inside a jar
 * into a per-build folder under the temp directory, and next falls back to the NativeLibraryLoader
 * search path. On Mac OS it finally retries with a .dylib name and a lib prefix. Names containing
 * Library.libraryPrefix must also pass LibraryChecksum.isLibraryAllowed, the extraction folder is
 * computed once in the constructor, and getInstance hands out one shared loader.
 */
package com.jniwrapper;

import com.jniwrapper.util.StreamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <code>DefaultLibraryLoader</code> class provides library loading feature from JAR files.
 */
public class DefaultLibraryLoader implements LibraryLoader
{
    /**
     * The Class object is looked up by name through loadClass and cached in ownClass, so later
     * lookups reuse it.
     */
    private static final Logger logger = LoggerFactory.getLogger(DefaultLibraryLoader.ownClass == null ? (DefaultLibraryLoader.ownClass = DefaultLibraryLoader.loadClass("com.jniwrapper.DefaultLibraryLoader")) : DefaultLibraryLoader.ownClass);

    /**
     * Shared loader created by getInstance on its first call.
     */
    private static DefaultLibraryLoader instance = null;

    /**
     * Searched by findLibrary when no class loader resource yields a usable file.
     */
    private NativeLibraryLoader libraryLocator;

    /**
     * Platform library file suffix, computed once by findLibrary and shared by all instances.
     */
    private static String libraryNameSuffix = null;
    /**
     * Folder that libraries found inside jars are copied into; it stays null if the constructor
     * fails before assigning it.
     */
    private String tmpFolder;

    public static Class ownClass;
    public static Class libraryClass;

    /**
     * Creates <code>DefaultLibraryLoader</code> instance.
     * Uses default <code>ClassLoader</code>.
     */
    private DefaultLibraryLoader()
    {
        // Uses this class's own loader, the java.library.path system property and
        // Library.libraryPrefix.
        this(((ownClass == null ? (ownClass = DefaultLibraryLoader.loadClass("com.jniwrapper.DefaultLibraryLoader")) : ownClass)).getClassLoader(), System.getProperty("java.library.path"), Library.libraryPrefix);
    }

    /**
     * Creates <code>DefaultLibraryLoader</code> instance
     * @param classLoader <code>ClassLoader</code> to be used
     * @param libPath path to search libraries
     * @param libraryPrefix prefix for "our" libraries
     */
    private DefaultLibraryLoader(ClassLoader classLoader, String libPath, String libraryPrefix)
    {
        libraryLocator = new NativeLibraryLoader(classLoader, libPath, libraryPrefix);

        try
        {
            //Getting jar path:
            DefaultLibraryLoader self = DefaultLibraryLoader.this;
            // Location of the jar or folder this class was loaded from, as a URL string; its last
            // path segment names the extraction folder.
            String caseCodeBasePath = self.getClass().getProtectionDomain().getCodeSource().getLocation().toString();
            String buildTag = getBuildVersion(caseCodeBasePath);
            String jarName = caseCodeBasePath.substring(caseCodeBasePath.lastIndexOf("/") + 1);
            // For a location ending in jniwrap.jar this gives jniwrap; a last segment without a
            // dot makes substring throw, which the catch below swallows, leaving tmpFolder null.
            String jarNameWithoutExtension = jarName.substring(0, jarName.lastIndexOf("."));
            String javaIoTmpDir = getTempDirectory();
            // With temp dir /tmp, jar jniwrap.jar and build tag 3.8 this builds
            // /tmp/jniwrap.Build.3.8, so each build of the jar gets its own folder.
            StringBuffer jarTmpDir = new StringBuffer();
            boolean hasFileSeparator = javaIoTmpDir.endsWith(File.separator); // keep only one file separator
            jarTmpDir.append(javaIoTmpDir);
            if (!hasFileSeparator)
            {
                jarTmpDir.append(File.separator);
            }
            jarTmpDir.append(jarNameWithoutExtension);
            jarTmpDir.append(".Build.");
            jarTmpDir.append(buildTag);
            if (hasFileSeparator)
            {
                jarTmpDir.append(File.separator);
            }
            File file = new File(jarTmpDir.toString());
            // An existing directory is reused; otherwise one is created.
            if (!file.exists() || !file.isDirectory())
            {
                if (!file.mkdir())
                {
                    // Extraction falls back to the plain temp directory; the exception thrown next
                    // is caught below, so construction still succeeds.
                    tmpFolder = javaIoTmpDir;
                    throw new IllegalArgumentException("Cannot create dir: " + file.getAbsolutePath());
                } else
                {
                    // A directory is deleted at exit only when empty, and deleteOnExit removes
                    // entries in reverse order of registration, so library files registered later
                    // go before this folder.
                    file.deleteOnExit();
                }
            }
            self.tmpFolder = jarTmpDir.toString();
        } catch (Exception e)
        {
            // keep the temporary folder set so far
        }
    }

    /**
     * Reads the bundle version from the manifest of the JAR at the given location.
     *
     * @param codeBasePath location of the JAR
     * @return version string or "Unknown"
     */
    private static String getBuildVersion(String codeBasePath)
    {
        String buildTag = null;
        Manifest manifest;
        try
        {
            // The manifest is read straight from the jar URL; Bundle-Version wins over Version,
            // and a failed read or missing attributes both give Unknown.
            URL url = new URL("jar:" + codeBasePath + "!/META-INF/MANIFEST.MF");
            manifest = new Manifest(url.openStream());
            Attributes attributes = manifest.getMainAttributes();
            buildTag = attributes.getValue("Bundle-Version");
            if (buildTag == null)
            {
                buildTag = attributes.getValue("Version");
            }
        } catch (IOException e)
        {
            buildTag = "Unknown";
        }
        if (buildTag == null)
        {
            buildTag = "Unknown";
        }
        return buildTag;
    }

    /**
     * Picks /tmp on Snow Leopard and java.io.tmpdir elsewhere; if that check throws, it creates a
     * temporary file, takes its parent folder and deletes the file. An IOException from
     * createTempFile reaches the constructor, where it is swallowed.
     */
    private static String getTempDirectory() throws IOException
    {
        String javaIoTmpDir;
        try
        {
            if (PlatformContext.isSnowLeopard())
            {
                javaIoTmpDir = "/tmp";
            } else
            {
                javaIoTmpDir = System.getProperty("java.io.tmpdir");
            }
        } catch (Exception e)
        {
            // fall back to the parent folder of a temporary file
            File tempFile = File.createTempFile("~tmp", "");
            try
            {
                javaIoTmpDir = tempFile.getParent();
            } finally
            {
                tempFile.delete();
            }
        }
        return javaIoTmpDir;
    }

    /**
     * Creates the loader on the first call and returns the same object on every later call.
     */
    public static DefaultLibraryLoader getInstance()
    {
        if (instance == null)
        {
            instance = new DefaultLibraryLoader();
        }

        return instance;
    }

    /**
     * Finds library in given path and returns File descriptor for it.
     *
     * @param libName name of the library to find
     * @return <code>File</code> object for the library found, <code>null</code> if library is not found
     */
    public final File findLibrary(String libName)
    {
        File file = null;

        String libFullName = libName;
        // Libraries whose name contains Library.libraryPrefix must pass
        // LibraryChecksum.isLibraryAllowed before a file found through a resource is accepted.
        boolean libNameAllowedByChecksum = libName.indexOf(Library.libraryPrefix) != -1;

        File tempFile = new File(libName);
        // Absolute paths are used unchanged; only relative names are mapped to a platform file
        // name.
        if (!tempFile.isAbsolute())
        {
            if (libraryNameSuffix == null)
            {
                // The suffix is derived by mapping a dummy name: on Linux System.mapLibraryName
                // gives libFooLibraryName.so, so the suffix is .so. If the dummy name is missing
                // from the result, the suffix is empty and every name then counts as already full.
                String mappedFooLibName = System.mapLibraryName("FooLibraryName");
                int index = mappedFooLibName.indexOf("FooLibraryName");
                if (index == -1)
                {
                    libraryNameSuffix = "";
                } else
                {
                    libraryNameSuffix = mappedFooLibName.substring(index + "FooLibraryName".length());
                }

            }
            // On Linux foo becomes libfoo.so, while foo.so and foo.bin are kept because they
            // already end in the suffix or contain a dot.
            if (libName.endsWith(libraryNameSuffix))
            {
                libFullName = libName;
            } else
            if (libName.indexOf(".") != -1)
            {
                // assume full name
                libFullName = libName;
            } else
            {
                libFullName = System.mapLibraryName(libName);
            }
        }

        // Falls back from this class's loader to the thread context loader and then to the system
        // loader.
        ClassLoader loader = getClass().getClassLoader();
        if (loader == null)
        {
            loader = Thread.currentThread().getContextClassLoader();
            if (loader == null)
            {
                loader = ClassLoader.getSystemClassLoader();
            }
        }

        // Reached only when even the system class loader is null.
        if (loader == null)
        {
            logger.error("No available class loaders were found");
            throw new RuntimeException("Could not get any class loader");
        }

        // First, try to get resources
        Enumeration resources = null;
        try
        {
            // Each resource with this name is tried in turn, and the loop stops at the first one
            // that yields a file.
            resources = loader.getResources(libFullName);
            while (resources.hasMoreElements() && file == null)
            {
                URL lib = (URL) resources.nextElement();

                // A library inside a jar cannot be loaded in place, so it is copied to tmpFolder
                // first.
                if ((lib != null) && lib.getProtocol().startsWith("jar"))
                {
                    file = extractLibraryFromJar(lib, libFullName);
                }

                // check if we have got an external library
                if (file == null)
                {
                    // Handles non-jar resources and jar copies that returned null: the decoded URL
                    // path is accepted only if it names an existing regular file that also passes
                    // the checksum rule.
                    if (lib != null)
                    {
                        String path = getUrlPath(lib);

                        tempFile = new File(path);
                        file = tempFile.exists() && tempFile.isFile() ? tempFile : null;
                        if (file != null && libNameAllowedByChecksum && !LibraryChecksum.isLibraryAllowed(file))
                        {
                            file = null;
                        }
                    }
                }
            }
        } catch (IOException e)
        {
            // Do noop
        }

        // Second, try to find library file using manual loader
        if (file == null)
        {
            // Searches the path given to libraryLocator in the constructor.
            file = libraryLocator.findFile(libFullName);
        }

        // Third, on Mac OS try the .dylib name and the "lib" prefixed name
        if (file == null)
        {
            // This step starts again from the caller's name, not the mapped one: x/foo becomes
            // x/foo.dylib, then x/libfoo.dylib; a bare foo becomes foo.dylib, then libfoo.dylib.
            // Names already ending in .dylib or .jnilib keep their extension.
            if (PlatformContext.isMacOs())
            {
                libFullName = libName;
                if (!libFullName.endsWith(".dylib") && !libFullName.endsWith(".jnilib"))
                {
                    libFullName += ".dylib";
                }
                file = libraryLocator.findFile(libFullName);
                if (file == null)
                {
                    int index = libFullName.lastIndexOf("/");
                    if (index > 0)
                    {
                        String path = libFullName.substring(0, index);
                        libFullName = path + "/lib" + libFullName.substring(index + 1);
                    } else
                    {
                        libFullName = "lib" + libFullName;
                    }
                    file = libraryLocator.findFile(libFullName);
                }
            }
        }

        return file;
    }

    /**
     * Decodes percent escapes in the URL's file part: each token after a % starts with two hex
     * digits that become one character, so /a%20b turns into /a b.
     */
    private static String getUrlPath(URL lib)
    {
        String path = lib.getFile();
        StringBuffer buffer = new StringBuffer();
        StringTokenizer tokenizer = new StringTokenizer(path, "%", false);
        int nTokens = tokenizer.countTokens();
        if (nTokens > 0)
        {
            String token = tokenizer.nextToken();
            if (token != null)
            {
                buffer.append(token);
            }
            while (tokenizer.hasMoreTokens())
            {
                token = tokenizer.nextToken();
                String temp = token.substring(0, 2);
                buffer.append((char) Integer.parseInt(temp, 16));
                buffer.append(token.substring(2));
            }
            path = buffer.toString();
        }
        return path;
    }

    /**
     * Loads library with given name.
     *
     * @param libName name of the library to load
     * @throws LibraryNotFoundException if the library is not found
     */
    public final void loadLibrary(String libName)
    {
        // LibraryNotFoundException is thrown when findLibrary returns null after all its steps.
        File lib = findLibrary(libName);
        if (lib == null)
        {
            throw new LibraryNotFoundException("Cannot find library: " + libName);
        }

        // System.load requires an absolute path, unlike System.loadLibrary, which takes a bare
        // name.
        String libPath = lib.getAbsolutePath();

        // load from absolute filename
        System.load(libPath);
    }

    /**
     * Copies the jar entry into tmpFolder under the library's file name and returns that file, or
     * null when the checksum rule rejects it.
     */
    private File extractLibraryFromJar(URL jarURL, String libName)
    {
        File tmpLibFile = null;

        try
        {
            InputStream jarLibStream = jarURL.openStream();
            try
            {
                tmpLibFile = new File(tmpFolder, libName);
                // A leftover copy that cannot be deleted is reused rather than rewritten, still
                // subject to the checksum rule for prefixed names.
                if (tmpLibFile.exists() && !tmpLibFile.delete())
                {
                    // an existing file that cannot be replaced is used only if it passes the checksum rule
                    if (libName.indexOf(Library.libraryPrefix) != -1 && !LibraryChecksum.isLibraryAllowed(tmpLibFile))
                    {
                        return null;
                    }
                    return tmpLibFile;
                }
                tmpLibFile.createNewFile();
                OutputStream tmpLibStream = new FileOutputStream(tmpLibFile);
                try
                {
                    StreamUtils.copyStream(jarLibStream, tmpLibStream, 1024);
                } finally
                {
                    tmpLibStream.close();
                }
            } finally
            {
                jarLibStream.close();
            }
        } catch (Exception e)
        {
            JNIWrapperException.throwWrapped(e);
        }
        // The copy is removed when the JVM exits. A prefixed library that fails the checksum is
        // deleted at once and null is returned, so findLibrary moves on to the next resource or
        // search step.
        tmpLibFile.deleteOnExit();
        if (libName.indexOf(Library.libraryPrefix) != -1)
        {
            if (!LibraryChecksum.isLibraryAllowed(tmpLibFile))
            {
                tmpLibFile.delete();
                tmpLibFile = null; // file is not allowed
            }
        }
        return tmpLibFile;
    }

    /**
     * Turns a missing class into NoClassDefFoundError, so static initializers such as the logger
     * field need no checked exception handling.
     */
    public static Class loadClass(String name)
    {
        try
        {
            return Class.forName(name);
        } catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
