package com.jniwrapper;

/**
 * Marker interface for aggregate parameters.
 *
 * @see ArrayParameter
 */
public interface ArrayAggregate {
}
