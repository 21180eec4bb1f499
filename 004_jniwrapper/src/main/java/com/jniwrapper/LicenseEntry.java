package com.jniwrapper;

/**
 * A license together with the name of the source it was read from.
 */
public class LicenseEntry
{
    private final License license;
    private final String name;

    public LicenseEntry(License license, String name)
    {
        this.license = license;
        this.name = name;
    }

    public License getLicense()
    {
        return license;
    }

    /**
     * Returns the name of the file, resource or archive the license came from.
     */
    public String getName()
    {
        return name;
    }
}
