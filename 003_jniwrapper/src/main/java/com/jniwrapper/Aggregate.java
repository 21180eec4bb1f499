package com.jniwrapper;

/**
 * Marker interface for structures and unions, which are passed by value.
 */
public interface Aggregate {
}
