/*
 * Holds an ordered list of absolute directories without duplicates, parsed from a path-separator
 * string, and resolves relative file names against them in order. A name containing the native
 * library prefix is returned only when LibraryChecksum accepts the file; a rejected copy lets the
 * search go on to later directories.
 */
package com.jniwrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * File search path helper class
 */
public class FileSearchPath {
    /**
     * Stays null until a first directory is added, so a null or empty search path makes findFile
     * return null for every relative name.
     */
    private List paths = null;

    public FileSearchPath() {
    }

    private FileSearchPath(List dirs) {
        addFiles(dirs);
    }

    public FileSearchPath(String searchPath) {
        this(splitPath(searchPath));
    }

    private void addFiles(List dirs) {
        Iterator iterator = dirs.iterator();
        while (iterator.hasNext()) {
            // Made absolute before the duplicate check, so "lib" and its absolute form collapse
            // into one entry kept at its first position.
            File dir = ((File) iterator.next()).getAbsoluteFile();
            if (paths != null) {
                if (paths.contains(dir)) {
                    continue;
                }
            } else {
                paths = new ArrayList();
            }
            paths.add(dir);
        }
    }

    /**
     * Finds file in paths
     *
     * @param fileName name of file to find
     * @return found file, null if not found
     */
    public File findFile(String fileName) {
        // The prefix may appear anywhere in the name, not only at its start.
        final boolean nativeLibrary = fileName.indexOf(Library.libraryPrefix) != -1;
        File file = new File(fileName);
        if (file.isAbsolute()) {
            // Absolute names skip both the search list and the checksum check.
            return file.exists() ? file : null;
        }
        if (paths != null) {
            Iterator pathIterator = paths.iterator();
            while (pathIterator.hasNext()) {
                File dir = (File) pathIterator.next();
                File path = new File(dir, fileName);
                if (path.exists()) {
                    if (nativeLibrary) {
                        if (LibraryChecksum.isLibraryAllowed(path)) {
                            return path;
                        }
                        continue;
                    } else {
                        return path;
                    }
                }
            }
        }

        return null;
    }

    private static List splitPath(String searchPath) {
        List result = new ArrayList();
        if (searchPath != null) {
            // StringTokenizer drops empty tokens, so "a::b" with a colon separator yields only a
            // and b.
            StringTokenizer tokenizer = new StringTokenizer(searchPath, File.pathSeparator);
            while (tokenizer.hasMoreTokens()) {
                String path = tokenizer.nextToken();
                result.add(new File(path));
            }
        }
        return result;
    }
}
