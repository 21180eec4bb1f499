package com.jniwrapper;

public class NullBuffer extends AbstractBuffer
{
    /**
     * The private constructor makes getInstance the only source of instances.
     */
    private static final NullBuffer instance = new NullBuffer();

    // Exist only for the single instance
    private NullBuffer()
    {
    }

    public static NullBuffer getInstance()
    {
        return instance;
    }

}
