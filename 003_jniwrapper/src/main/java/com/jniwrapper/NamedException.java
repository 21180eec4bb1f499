/*
 * NativeException subclass that only passes its message to the parent.
 */
package com.jniwrapper;

public class NamedException extends NativeException
{
    public NamedException(String message)
    {
        super(message);
    }
}
