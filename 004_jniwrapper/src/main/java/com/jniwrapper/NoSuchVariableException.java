package com.jniwrapper;

/**
 *  An exception type that represents a number of variable errors.
 */
public class NoSuchVariableException extends JNIWrapperException
{

}
