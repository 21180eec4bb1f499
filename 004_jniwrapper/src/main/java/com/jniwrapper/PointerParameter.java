package com.jniwrapper;

/**
 * Marker interface for parameters that represents pointers.
 */
public interface PointerParameter {}
