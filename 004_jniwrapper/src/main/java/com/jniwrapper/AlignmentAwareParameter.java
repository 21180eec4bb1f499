/*
 * Lets a parameter report an integer alignment through getAlignment.
 */
package com.jniwrapper;

public interface AlignmentAwareParameter {
    int getAlignment();
}
