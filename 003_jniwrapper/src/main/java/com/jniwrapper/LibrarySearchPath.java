/*
 * Resolves a library name to a File using an ordered list of directories. Directories come from a
 * string split on File.pathSeparator, are made absolute and are kept once each in first-seen
 * order. Names containing Library.libraryName must pass LibraryChecksumVerifier, and a rejected
 * match is answered with the verifier's replacement file.
 */
package com.jniwrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

class LibrarySearchPath
{
    private List paths = null;

    public LibrarySearchPath()
    {
    }

    public LibrarySearchPath(String paths)
    {
        this(parsePaths(paths));
    }

    private LibrarySearchPath(List paths)
    {
        addPaths(paths);
    }

    /**
     * The list is created on first add, so a null or empty path string leaves paths null.
     */
    private void addPaths(List paths)
    {
        for (Iterator i = paths.iterator(); i.hasNext();)
        {
            File path = ((File)i.next()).getAbsoluteFile();
            if (this.paths != null)
            {
                if (this.paths.contains(path))
                {
                    continue;
                }
            }
            else
            {
                this.paths = new ArrayList();
            }
            this.paths.add(path);
        }
    }

    public File findFile(String name)
    {
        boolean shouldCheckChecksum = name.indexOf(Library.libraryName) != -1;

        File result = new File(name);
        boolean blocked = false;
        File libFile = LibraryChecksumVerifier.getFreeIncorrectVersionFile();

        if (result.isAbsolute())
        {
            // An allowed absolute path is returned without checking that the file exists.
            if (shouldCheckChecksum)
            {
                if (!LibraryChecksumVerifier.isAllowedPath(name))
                {
                    result = libFile;
                    blocked = true;
                }
            }
            else if (!result.exists())
            {
                result = null;
            }
        }
        else
        {
            // With paths null, a relative name is returned as given, unchecked.
            if (paths != null)
            {
                for (Iterator i = paths.iterator(); i.hasNext();)
                {
                    result = new File((File)i.next(), name);
                    if (result.exists())
                    {
                        if (!shouldCheckChecksum || LibraryChecksumVerifier.isAllowedFile(result))
                        {
                            break;
                        }
                        else
                        {
                            blocked = true;
                        }
                    }
                    // Missing or rejected candidates clear result, so it ends null unless a break
                    // kept an accepted file.
                    result = null;
                }
            }
        }

        // The replacement applies only when no directory gave an accepted file: a rejected copy in
        // A and a good one in B yields B.
        if (blocked && result == null)
        {
            result = libFile;
        }

        return result;
    }

    private static List parsePaths(String paths)
    {
        List result = new ArrayList();
        if (paths != null)
        {
            StringTokenizer st = new StringTokenizer(paths, File.pathSeparator);
            while (st.hasMoreTokens())
            {
                String token = st.nextToken();
                result.add(new File(token));
            }
        }
        return result;
    }
}
