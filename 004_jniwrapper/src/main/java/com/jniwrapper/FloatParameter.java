/*
 * Interface with no methods; implementing it adds nothing to implement.
 */
package com.jniwrapper;

public interface FloatParameter
{
}
