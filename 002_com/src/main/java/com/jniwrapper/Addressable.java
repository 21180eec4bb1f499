package com.jniwrapper;

/**
 * Marker interface for parameters that hold an address.
 */
public interface Addressable
{
}
