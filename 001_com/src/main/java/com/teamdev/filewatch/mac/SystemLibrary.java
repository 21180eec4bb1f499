/*
 * Single shared handle to the System framework library, through which every native function and
 * the errno variable are looked up.
 */
package com.teamdev.filewatch.mac;

import com.jniwrapper.Library;

final class SystemLibrary extends Library {
    private static final SystemLibrary instance = new SystemLibrary();

    private SystemLibrary() {
        super("/System/Library/Frameworks/System.framework/System");
    }

    public static SystemLibrary getInstance() {
        return instance;
    }
}
