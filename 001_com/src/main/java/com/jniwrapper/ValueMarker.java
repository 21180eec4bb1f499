/*
 * Marker interface that declares no methods.
 */
package com.jniwrapper;

public interface ValueMarker
{
}
