/*
 * A final RuntimeWrapperException subtype with no members of its own.
 */
package com.jniwrapper;

public final class JNIFailureException extends RuntimeWrapperException {

}
