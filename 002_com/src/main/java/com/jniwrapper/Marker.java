package com.jniwrapper;

/**
 * Marker interface.
 */
public interface Marker {
}
