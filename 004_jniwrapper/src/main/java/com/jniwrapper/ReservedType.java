/*
 * An empty class: it declares no fields and no methods.
 */
package com.jniwrapper;

public class ReservedType {
}
