/*
 * Empty class: it declares no fields or methods beyond Object's.
 */
package com.jniwrapper;

public class ExternalStringArray
{
}
