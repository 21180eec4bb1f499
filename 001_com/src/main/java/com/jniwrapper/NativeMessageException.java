/*
 * Native exception that carries only a message string.
 */
package com.jniwrapper;

public final class NativeMessageException extends NativeException
{
  public NativeMessageException(String message)
  {
    super(message);
  }
}
