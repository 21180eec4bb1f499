package com.jniwrapper;

/**
 * Marks parameters made of members, such as structures and unions, which are passed by value as
 * composites.
 */
public interface CompositeParameter
{
}
