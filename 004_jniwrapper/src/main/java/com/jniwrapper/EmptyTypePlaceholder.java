/*
 * Declares an empty public class with no fields or methods.
 */
package com.jniwrapper;

public class EmptyTypePlaceholder {
}
