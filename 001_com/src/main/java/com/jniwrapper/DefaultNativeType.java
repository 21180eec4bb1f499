/*
 * Final subclass of ExceptionUtil that adds no members of its own.
 */
package com.jniwrapper;

public final class DefaultNativeType extends ExceptionUtil
{
}
