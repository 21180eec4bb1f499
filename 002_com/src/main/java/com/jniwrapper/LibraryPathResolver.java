/*
 * Maps a library name to a File. Absolute names are checked directly, and relative names are
 * looked up in an ordered list of absolute search directories with no duplicates. Any name
 * containing the native library's name must also pass LibraryChecksums.isAllowed. If a matching
 * file is refused and nothing acceptable is found, the placeholder file from LibraryChecksums is
 * returned instead of null.
 */
package com.jniwrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

class LibraryPathResolver
{
    /**
     * Stays null until an entry is added, so a resolver built with no path can resolve only
     * absolute names.
     */
    private List searchPath = null;

    public LibraryPathResolver()
    {
    }

    private LibraryPathResolver(List searchPath)
    {
        addSearchEntries(searchPath);
    }

    public LibraryPathResolver(String pathString)
    {
        this(parseSearchPath(pathString));
    }

    private void addSearchEntries(List entries)
    {
        Iterator entriesIt = entries.iterator();
        while(entriesIt.hasNext()) {
            File file = ((File) entriesIt.next()).getAbsoluteFile();
            if(searchPath != null) {
                // Duplicates are found by comparing absolute files, and the first occurrence keeps
                // its place in the order.
                if(searchPath.contains(file)) {
                    continue;
                }
            } else {
                searchPath = new ArrayList();
            }
            searchPath.add(file);
        }
    }

    public File resolve(String name)
    {
        boolean isNativeLib = name.indexOf(Library.libraryName) != -1;
        File file = new File(name);

        boolean accessDenied = false;
        File file2 = LibraryChecksums.getFreeIncorrectVersionFile();
        if(file.isAbsolute()) {
            if(isNativeLib) {
                if(!LibraryChecksums.isAllowed(name)) {
                    file = file2;
                    accessDenied = true;
                }
            } else if(!file.exists()) {
                file = null;
            }
        } else if(searchPath != null) {
            for(Iterator entriesIt = searchPath.iterator(); entriesIt.hasNext(); ) {
                File entry = (File) entriesIt.next();
                file = new File(entry, name);
                if(file.exists()) {
                    if(!isNativeLib || LibraryChecksums.isAllowed(file)) {
                        break;
                    } else {
                        accessDenied = true;
                    }
                }
                // Reached when the candidate is missing or refused; clearing it stops a refused
                // file from being returned when the loop ends.
                file = null;
            }
        }

        // file2 is used only when some entry was refused and no later entry matched.
        if(accessDenied && file == null) {
            file = file2;
        }

        return file;
    }

    private static List parseSearchPath(String pathString)
    {
        List result = new ArrayList();
        if(pathString == null) {
            return result;
        }
        // StringTokenizer drops empty tokens, so with ":" as separator "a::b" gives two entries.
        StringTokenizer st = new StringTokenizer(pathString, File.pathSeparator);
        while(st.hasMoreTokens()) {
            String entry = st.nextToken();
            result.add(new File(entry));
        }
        return result;
    }
}
