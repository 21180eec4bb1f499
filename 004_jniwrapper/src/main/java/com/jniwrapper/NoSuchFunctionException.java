package com.jniwrapper;

/**
 *  An exception type that represents a number of errors concerned with
 *  functions.
 */
public class NoSuchFunctionException extends FunctionExecutionException
{
}
