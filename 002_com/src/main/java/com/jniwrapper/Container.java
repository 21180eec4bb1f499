package com.jniwrapper;

/**
 * Marker interface for parameters that hold a sequence of elements and are passed by address.
 */
public interface Container
{
}
