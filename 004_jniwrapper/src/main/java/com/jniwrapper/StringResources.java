package com.jniwrapper;

import java.io.IOException;
import java.io.InputStream;

/**
 * A license record in the newer format, whose values are read as strings.
 */
public class StringResources extends License
{
    public StringResources(InputStream in) throws IOException
    {
        super(in);
    }

    /**
     * Returns the named value, or null if the record has none.
     */
    public String getString(String name)
    {
        return getProperty(name);
    }
}
