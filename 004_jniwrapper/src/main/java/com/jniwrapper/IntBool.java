/*
 * Int whose toString gives true for any nonzero value and false for zero.
 */
package com.jniwrapper;

public class IntBool extends Int
{
    public String toString()
    {
        return Boolean.toString(getValue() != 0);
    }
}
