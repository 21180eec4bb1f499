/*
 * Builds the list of entries matching a requested version, gathering candidates from the native
 * library's directory and from classpath resources. getParameters first locates the native library
 * through the loader, then collects LicenseSource objects, plain files and plain resource URLs
 * into one list. Files and URLs are parsed with StringResources and kept only on a version match,
 * while each LicenseSource is expanded by LicenseSource.getLicenses. The file filter reads the
 * searchDirectory field, which findLibrariesInDirectory sets before listing files.
 */
package com.jniwrapper;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Searches for entries of the given version next to the native library
 * and on the classpath.
 */

public final class LibraryLocator implements ParameterListSource, FileFilter {
    /**
     * Computed once when the class loads; the same License.decode result serves as the system
     * property key and as the fallback name.
     */
    private static final String archiveName = readArchiveName();

    private String name;
    private String version;
    private File searchDirectory;

    private static String readArchiveName() {
        String archiveName = null;
        try {
            // Reading a property can throw, for example a SecurityException under a security
            // manager; any exception leaves the name null so the fallback is used.
            archiveName = System.getProperty(License.decode("-3pfdgyy7iw30e180852lch6dp"));
        } catch (Exception ignored) {
        }
        return (archiveName != null) ? archiveName : License.decode("-3pfdgyy7iw30e180852lch6dp");
    }


    /**
     * Creates new <code>LibraryLocator</code> instance for specified <code>name</code>
     * and <code>version</code>.
     * @param version version the entries must have
     * @param name name of the files and resources to look for
     */
    public LibraryLocator(String version, String name) {
        this.version = version;
        this.name = name;
    }


    /**
     * Finds entries of the requested version in the archive next to the native library,
     * in files of the native library directory matching the name, and in classpath resources.
     */

    public final List getParameters() {
        final List parameters = new LinkedList();
        File libraryFile;
        // Without the native library no search starts: the method throws LibraryNotFoundException
        // with the current java.library.path in its message.
        if ((libraryFile = Library.getLoader().findLibrary(Library.libraryPrefix)) == null) {
            throw new LibraryNotFoundException("Cannot find JNIWrapper native library (" + Library.librarySuffix
                    + ") in java.library.path: " + System.getProperty("java.library.path"));
        }

        final File nativeLibPath = libraryFile.getParentFile();

        final List packsList = new LinkedList();
        {
            final File jniWrapperPack = new File(nativeLibPath, archiveName);
            final File file = jniWrapperPack.exists() ? jniWrapperPack : null;
            if (file != null) {
                packsList.add(new LicenseSource(version, file));
            }
        }
        packsList.addAll(findLibrariesInDirectory(name, nativeLibPath));
        // One try covers both classpath searches, so an IOException while listing the first skips
        // the name-based search as well.
        try {
            packsList.addAll(findResourcesOnClasspath());
            packsList.addAll(findResourcesByName(name));
        } catch (IOException ignored) {
        }
        // Each candidate has its own try, so an IOException from one file or URL drops only that
        // candidate and the loop goes on.
        for (Iterator it = packsList.iterator(); it.hasNext();) {
            try {
                final Object source = it.next();
                if (source instanceof File) {
                    final File file = (File) source;
                    final InputStream stream = new FileInputStream(file);
                    final String libraryFileName = file.getAbsolutePath();

                    final StringResources resources = new StringResources(stream);
                    final String thisVersion = resources.getString(License.decode("1q7n272qd84"));
                    // Matching is exact string equality with the requested version; a non-matching
                    // source adds nothing, but its stream is still closed.
                    if (version.equals(thisVersion)) {
                        final LicenseEntry entry = new LicenseEntry(resources, libraryFileName);
                        stream.close();
                        parameters.add(entry);
                    } else {
                        stream.close();
                    }
                } else if (source instanceof URL) {
                    final URL url = (URL) source;
                    final InputStream stream = url.openStream();
                    // The URL's path part becomes the entry's source name, where files use their
                    // absolute path.
                    final String libraryFileName = url.getFile();
                    if(stream != null) {
                        final StringResources resources = new StringResources(stream);
                        final String thisVersion = resources.getString(License.decode("1q7n272qd84"));
                        if (version.equals(thisVersion)) {
                            final LicenseEntry entry = new LicenseEntry(resources, libraryFileName);
                            stream.close();
                            parameters.add(entry);
                        } else {
                            stream.close();
                        }
                    }

                } else if (source instanceof LicenseSource) {
                    final LicenseSource licenseSource = (LicenseSource) source;
                    // Entries from a LicenseSource are added without a version check here; the
                    // source was built with the requested version.
                    parameters.addAll(LicenseSource.getLicenses(licenseSource));
                }
            } catch (IOException e) {
            }
        }
        return parameters;
    }

    private static List findResourcesByName(String libName) throws IOException {
        String packPath = License.decode("-asu0f8zb2yey") + '/' + libName;
        // Uses the class loader of the loader object's class; each match stays a plain URL that
        // the loop parses itself.
        Enumeration resources = Library.getLoader().getClass().getClassLoader().getResources(packPath);
        final List urls = new LinkedList();
        while (resources.hasMoreElements()) {
            final URL url = (URL) resources.nextElement();
            urls.add(url);
        }
        return urls;
    }

    private List findLibrariesInDirectory(String libraryName, File searchPath) {
        final List files = new LinkedList();
        // Sets the field that accept reads, so it must come before listFiles, which calls accept
        // once per directory entry.
        searchDirectory = new File(searchPath, libraryName);
        final File[] listFiles = searchPath.listFiles((FileFilter)this);
        for (int i = 0; i < listFiles.length; i++) {
            files.add(listFiles[i]);
        }
        return files;
    }

    public final boolean accept(File file) {
        final String path = file.getAbsolutePath().toLowerCase();
        // Case-insensitive substring test on absolute paths: with searchDirectory /lib/x, both
        // /lib/x.dat and /lib/xyz are accepted.
        if (path.indexOf(searchDirectory.getAbsolutePath().toLowerCase()) != -1) {
            return true;
        }
        return false;
    }

    private List findResourcesOnClasspath() throws IOException {
        final String packPath = License.decode("-asu0f8zb2yey") + '/' + archiveName;
        final ClassLoader classLoader = Library.getLoader().getClass().getClassLoader();
        final Enumeration resources = classLoader.getResources(packPath);
        final List urls = new LinkedList();
        while (resources.hasMoreElements()) {
            final URL url = (URL) resources.nextElement();
            // Wrapped as LicenseSource rather than a plain URL, so the loop expands these through
            // getLicenses.
            urls.add(new LicenseSource(version, url));
        }
        return urls;
    }
}
