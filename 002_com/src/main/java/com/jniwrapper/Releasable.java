/*
 * Declares one no-argument method, release, with no result.
 */
package com.jniwrapper;

public interface Releasable {
    void release();
}
