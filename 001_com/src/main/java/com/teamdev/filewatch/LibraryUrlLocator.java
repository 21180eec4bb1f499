/*
 * Finds resources named after a given library. It locates the JNIWrapper native library file and
 * collects URLs of files beside it whose names contain the library name, then URLs of META-INF
 * resources with that name. It returns one ResourceEntry per URL that opens, with folder matches
 * ahead of META-INF matches.
 */
package com.teamdev.filewatch;

import com.jniwrapper.Library;
import com.jniwrapper.NativeMessageException;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

final class LibraryUrlLocator implements UrlLocator {

    private final String libraryName;

    public LibraryUrlLocator(String libraryName) {
        this.libraryName = libraryName;
    }

    public final List findLibraryUrls() {
        List libraryEntries = new LinkedList();
        File libraryFile = Library.getNativeLoader().findLibrary(Library.libraryPrefix);

        // Without the native library there is no folder to search, so this fails with a message
        // naming the suffix and the current java.library.path.
        if (libraryFile == null) {
            StringBuffer msg = new StringBuffer("Could not find JNIWrapper native library (");
            msg.append(Library.librarySuffix);
            msg.append(") in java.library.path: ");
            msg.append(System.getProperty("java.library.path"));
            throw new NativeMessageException(msg.toString());
        }

        File libraryFolder = libraryFile.getParentFile();

        List urls = new LinkedList();
        // An IOException from the META-INF lookup ends collection quietly, and folder matches
        // already added are kept.
        try {
            urls.addAll(findMatchingFiles(libraryFolder, libraryName));

            urls.addAll(findMetaInfResources(libraryName));
        } catch (IOException e) {
            // ignored
        }

        for (Iterator iurls = urls.iterator(); iurls.hasNext();) {
            URL url = (URL) iurls.next();

            try {
                InputStream inputStream = url.openStream();
                String urlFile = url.getFile();

                // The stream is closed as soon as the entry is built, and a URL that cannot be
                // opened is skipped rather than failing the whole search.
                if (inputStream != null) {
                    ResourceEntry re =
                            new ResourceEntry(new ResourceStream(inputStream), urlFile);
                    inputStream.close();

                    libraryEntries.add(re);
                }

            } catch (IOException e) {
                // ignored
            }
        }

        return libraryEntries;
    }

    private static List findMetaInfResources(final String libraryName) throws IOException {
        final String metaInfFile = "META-INF/" + libraryName;

        Enumeration urlResources = null;

        // Resources are searched through the class loader of the native loader's class, so all
        // matching entries on that loader's path are returned, in the loader's order.
        ClassLoader ldr = Library.getNativeLoader().getClass().getClassLoader();
        urlResources = ldr.getResources(metaInfFile);

        List fileUrls = new LinkedList();
        while (urlResources.hasMoreElements()) {
            URL libUrl = (URL) urlResources.nextElement();
            fileUrls.add(libUrl);
        }

        return fileUrls;
    }

    private List findMatchingFiles(File libraryFolder, final String fileNameFragment) {
        List fileUrls = new LinkedList();

        File[] files = libraryFolder.listFiles(new FileFilter() {
            public final boolean accept(File pathname) {
                String pathLowerCase = pathname.getName().toLowerCase();
                String fragmentLowerCase = fileNameFragment.toLowerCase();

                // This is a case-insensitive substring test on the file name, so the fragment
                // "abc" accepts "xAbCy.txt".
                if (pathLowerCase.indexOf(fragmentLowerCase) != -1)
                    return true;

                return false;
            }
        });

        for (int i = 0; i < files.length; i++) {
            try {
                File file = files[i];
                // A file whose path cannot form a URL is left out.
                fileUrls.add(file.toURI().toURL());
            } catch (MalformedURLException dummy) {
                // ignore
            }
        }

        return fileUrls;
    }

}
