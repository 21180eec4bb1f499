/*
 * Loads libc.so.6 once at class initialization; every native function here is fetched through this
 * one shared instance.
 */
package com.teamdev.filewatch.linux;

import com.jniwrapper.Library;

final class LibC extends Library {
    private static final LibC instance = new LibC();

    private LibC() {
        super("libc.so.6");
    }

    public static LibC getInstance() {
        return instance;
    }
}
