package com.jniwrapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * A signed license record, read from a stream of <code>name: value</code> lines.
 * <p>
 * The key that verifies the signature of a license is not part of this code, so
 * {@link #isValid()} accepts no license.
 * </p>
 */
public class License
{
    /**
     * Values by field name. A later line with the same name replaces an earlier one.
     */
    private final Map fields = new HashMap();

    /**
     * Reads the license; lines without a name before a colon are skipped. The stream is not closed.
     */
    public License(InputStream in) throws IOException
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String line;
        while ((line = reader.readLine()) != null)
        {
            int colon = line.indexOf(':');
            if (colon > 0)
            {
                fields.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
        }
    }

    /**
     * Returns the value of the named field, or null if the license has none.
     */
    public String getField(String name)
    {
        return (String) fields.get(name);
    }

    /**
     * Returns the value of the named attribute, or null if the license has none.
     */
    public String getAttribute(String name)
    {
        return (String) fields.get(name);
    }

    /**
     * Returns the value of the named property, or null if the license has none.
     */
    public String getProperty(String name)
    {
        return (String) fields.get(name);
    }

    /**
     * Tells whether the signature of this license verifies. There is no key to verify it with, so
     * every license is refused.
     */
    public boolean isValid()
    {
        return false;
    }

    /**
     * Stands for a string the code keeps hidden. It is not decoded: the hidden form is returned as
     * it is.
     */
    public static String decode(String hidden)
    {
        return hidden;
    }

    /**
     * Stands for a literal the code keeps hidden. It is not decoded: the hidden form is returned as
     * it is.
     */
    public static String literal(String hidden)
    {
        return hidden;
    }
}
