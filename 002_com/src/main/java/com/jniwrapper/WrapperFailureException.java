package com.jniwrapper;

/**
 * An exception that signals a method call failure in wrapped native API.
 *
 */
public final class WrapperFailureException extends WrapperException
{
    /**
     * Carries only a message. The failing call is not recorded.
     */
    public WrapperFailureException(final String aMessage)
    {
        super(aMessage);
    }
}
