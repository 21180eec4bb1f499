package com.jniwrapper;

/**
 * Classes implementing this interface represent pointer types
 *
 */
public interface PointerType {
}
