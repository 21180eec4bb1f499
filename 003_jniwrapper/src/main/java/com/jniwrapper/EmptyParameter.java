/*
 * Declares a final exception type adding nothing to NativeException.
 */
package com.jniwrapper;

public final class EmptyParameter extends NativeException {
}
