/*
 * An empty public class in the com.jniwrapper package.
 */
package com.jniwrapper;

public class JNIWrapperInfo
{
}
