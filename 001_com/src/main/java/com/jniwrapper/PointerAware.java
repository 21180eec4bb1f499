package com.jniwrapper;

/**
 * Marks parameters that hold an address.
 */
public interface PointerAware
{
}
