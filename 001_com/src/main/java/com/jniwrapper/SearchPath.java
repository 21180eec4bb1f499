/*
 * Keeps an ordered list of absolute directories with no repeats and resolves file names against
 * it. The string constructor splits a list on the platform path separator and adds the entries in
 * order. An entry is skipped when, in absolute form, it equals an earlier one. findFile checks an
 * absolute name directly; otherwise it returns the first directory in which the name exists.
 */
package com.jniwrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

class SearchPath
{
    /**
     * Stays null until a file is added, so the no-arg constructor and an empty path list both
     * leave it null.
     */
    private List paths = null;


    public SearchPath()
    {
    }

    private SearchPath(List paths)
    {
        addUniqueFiles(paths);
    }

    public SearchPath(String pathList)
    {
        this(parsePath(pathList));
    }

    private void addUniqueFiles(List files)
    {
        Iterator iter = files.iterator();

        while (iter.hasNext())
        {
            File newFile = ((File)iter.next()).getAbsoluteFile();
           
            // Repeats are found by File.equals on absolute paths, which compares path strings, so
            // "lib" and "./lib" both stay as separate entries.
            if (paths != null)
            {
                if (paths.contains(newFile))
                {
                    continue;
                }
            }
            else
            {
                paths = new ArrayList();
            }
           
            paths.add(newFile);
        }
    }

    private static List parsePath(String pathList)
    {
        List paths = new ArrayList();

        if (pathList != null)
        {
            // StringTokenizer drops empty tokens, so "a::b" with ":" as separator yields two
            // entries.
            StringTokenizer tokenizer = new StringTokenizer(pathList, File.pathSeparator);
            while (tokenizer.hasMoreTokens())
            {
                String tokenizerPathList = tokenizer.nextToken();
                File file = new File(tokenizerPathList);
               
                paths.add(file);
            }
        }

        return paths;
    }

    public File findFile(String fileName)
    {
        File file = new File(fileName);
       
        // An absolute name is never tried against the directories; if it does not exist the result
        // is null.
        if (file.isAbsolute())
        {
            return file.exists() ? file : null;
        }

        if (paths != null)
        {
            Iterator iter = paths.iterator();
            while (iter.hasNext())
            {
                File path = (File)iter.next();
                File resolvedFile = new File(path, fileName);
               
                if (resolvedFile.exists())
                {
                    return resolvedFile;
                }
            }
        }

        return null;
    }
}
