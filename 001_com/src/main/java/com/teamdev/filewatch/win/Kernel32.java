/*
 * Holds one eagerly created kernel32 binding from which the watcher classes look up native
 * functions.
 */
package com.teamdev.filewatch.win;

import com.jniwrapper.Library;

final class Kernel32 extends Library {

    private static final Kernel32 instance = new Kernel32();

    private Kernel32() {
        super("kernel32");
    }

    static Kernel32 getInstance() {
        return instance;
    }
}
