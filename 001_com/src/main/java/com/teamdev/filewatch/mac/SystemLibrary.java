package com.teamdev.filewatch.mac;

import com.teamdev.filewatch.Library2;

/**
 * One shared binding to the System framework, which provides the libc calls.
 */
final class SystemLibrary extends Library2 {
    private static final SystemLibrary instance = new SystemLibrary();

    private SystemLibrary() {
        super("/System/Library/Frameworks/System.framework/System");
    }

    public static SystemLibrary getInstance() {
        return instance;
    }
}
