package com.jniwrapper;

/**
 * An exception type that represents a violation of memory access.
 */
public class MemoryAccessViolationException extends FunctionExecutionException
{
}
