/*
 * Final NamedException subclass that forwards its message unchanged and adds no state.
 */
package com.jniwrapper;

public final class NamedLibrary extends NamedException
{
    public NamedLibrary(String message)
    {
        super(message);
    }
}
