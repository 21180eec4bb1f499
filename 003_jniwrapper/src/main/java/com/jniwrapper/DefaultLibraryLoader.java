package com.jniwrapper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds libraries among the class path resources, extracting them from a JAR into the temporary
 * folder, and then along java.library.path. Files of this library's own native part must pass
 * the checksum check.
 */
public class DefaultLibraryLoader extends LibraryLoader {
    private static final Logger logger = LoggerFactory.getLogger(DefaultLibraryLoader.class);

    private final LibrarySearchPath searchPath;

    public DefaultLibraryLoader() {
        searchPath = new LibrarySearchPath(System.getProperty("java.library.path"));
    }

    /**
     * Names without a dot are mapped to the platform file name, e.g. "jniwrap64" to
     * "libjniwrap64.so" on Linux. Absolute paths are kept.
     */
    public final File findLibrary(String name) {
        String fileName = name;
        if (!new File(name).isAbsolute() && name.indexOf('.') == -1) {
            fileName = System.mapLibraryName(name);
        }
        File file = findResource(fileName);
        if (file == null) {
            file = searchPath.findFile(fileName);
        }
        return file;
    }

    private File findResource(String fileName) {
        ClassLoader loader = DefaultLibraryLoader.class.getClassLoader();
        if (loader == null) {
            loader = Thread.currentThread().getContextClassLoader();
        }
        if (loader == null) {
            loader = ClassLoader.getSystemClassLoader();
        }
        boolean checked = fileName.indexOf(Library.libraryName) != -1;
        try {
            for (Enumeration resources = loader.getResources(fileName); resources.hasMoreElements();) {
                URL url = (URL) resources.nextElement();
                File file = null;
                if (url.getProtocol().startsWith("jar")) {
                    file = extract(url, fileName);
                } else if (url.getProtocol().equals("file")) {
                    file = new File(url.toURI());
                }
                if (file != null && file.isFile() && (!checked || LibraryChecksumVerifier.isAllowedFile(file))) {
                    return file;
                }
            }
        } catch (IOException e) {
            logger.debug("Cannot read resource " + fileName, e);
        } catch (URISyntaxException e) {
            logger.debug("Cannot read resource " + fileName, e);
        }
        return null;
    }

    /**
     * Copies a library out of a JAR into a new folder within the temporary folder; the copy is
     * deleted on exit.
     */
    private static File extract(URL url, String fileName) throws IOException {
        File dir = Files.createTempDirectory("native").toFile();
        dir.deleteOnExit();
        File file = new File(dir, fileName);
        InputStream in = url.openStream();
        try {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } finally {
            in.close();
        }
        file.deleteOnExit();
        return file;
    }

    /**
     * @throws UnsatisfiedLinkError if the library is not found or cannot be loaded
     * @throws NamedLibrary         if the file found did not pass the checksum check
     */
    public final void loadLibrary(String libraryName) {
        File file = findLibrary(libraryName);
        if (file == null) {
            throw new UnsatisfiedLinkError("Cannot find library: " + libraryName);
        }
        if (!file.isFile()) {
            // the search path gives a file that does not exist in place of a rejected one
            throw new NamedLibrary("Library is not allowed: " + libraryName);
        }
        System.load(file.getAbsolutePath());
    }
}
