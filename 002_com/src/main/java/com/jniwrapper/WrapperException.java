/*
 * A general wrapper error built from a message alone.
 */
package com.jniwrapper;

/**
 * Generic wrapper's exception.
 * 
 */

public class WrapperException extends WrappedException
{
    public WrapperException(final String aMsg)
    {
        super(aMsg);
    }
}
