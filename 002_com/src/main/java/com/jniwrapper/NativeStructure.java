/*
 * A final subclass of WrappedException with no members of its own.
 */
package com.jniwrapper;

public final class NativeStructure extends WrappedException
{
}
