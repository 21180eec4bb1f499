package com.teamdev.filewatch.linux;

import com.teamdev.filewatch.Library2;

/**
 * Single shared binding to the C library; every native function here is looked up through it.
 */
final class LibC extends Library2 {
    private static final LibC instance = new LibC();

    private LibC() {
        super("/lib/libc.so.6");
    }

    public static LibC getInstance() {
        return instance;
    }
}
