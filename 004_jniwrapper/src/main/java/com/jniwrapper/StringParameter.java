package com.jniwrapper;

/**
 * Marker interface for string parameters.
 */
public interface StringParameter {}
