package com.jniwrapper.util;

import com.jniwrapper.Function;
import com.jniwrapper.Library;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream copying helper and cached function lookup in a native library.
 */
public class StreamUtils
{
    private StreamUtils()
    {
    }

    /**
     * Copies data from the given <code>in</code> stream to the <code>out</code> stream
     * using a buffer of 1024 bytes.
     *
     * @param in      input stream
     * @param out     output stream
     * @param bufSize not used
     * @throws java.io.IOException
     */
    public static void copyStream(InputStream in, OutputStream out, int bufSize) throws IOException
    {
        byte[] buf = new byte[1024];

        while (true)
        {
            int bytesRead = 0;
            int offset = 0;

            // read may return fewer bytes than asked, so the buffer is filled up to 1024 bytes, or
            // to end of stream, before anything is written.
            while (offset < buf.length && (bytesRead =
                in.read(buf, offset, buf.length - offset)) >= 0)
            {
                offset += bytesRead;
            }

            // Only an empty chunk ends the copy. For example, 2500 bytes go out as 1024, 1024 and
            // 452, and the next round reads nothing.
            bytesRead = offset == 0 ? -1 : offset;

            if (bytesRead < 0)
            {
                break;
            }

            out.write(buf, 0, bytesRead);
        }
    }

    public StreamUtils(String libraryName)
    {
        functions = new SoftHashMap();

        if (libraryName == null || "".equals(libraryName))
        {
            throw new IllegalArgumentException("Library name must not be be emtpy or null.");
        }
        this.libraryName = libraryName;
    }

    /**
     * Returns a <code>Function</code> from the library, loading the library on first use.
     *
     * @param name a name of function
     * @return a <code>Function</code> by given name
     */
    public Function getFunction(String name)
    {
        Function result = (Function)functions.get(name);

        if (result != null)
        {
            return result;
        }

        // The library is loaded on the first cache miss and kept. Cached entries are soft, so a
        // collected function is fetched from the library again.
        if (library == null)
        {
            if (libraryName == null || "".equals(libraryName))
            {
                throw new IllegalStateException("Library name is not configured.");
            }
            library = new Library(libraryName);
            library.ensureLoaded();
        }

        result = library.getFunction(name);

        // A null result is not cached.
        if (result != null)
        {
            functions.put(name, result);
        }

        return result;
    }

    private SoftHashMap functions;

    private String libraryName;
    private Library library;
}
