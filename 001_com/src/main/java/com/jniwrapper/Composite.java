package com.jniwrapper;

/**
 * A parameter made of member parameters: a structure or a union.
 */
public interface Composite
{
    Parameter[] getMembers();
}
