/*
 * Runs a file lookup on a NativeLibraryLoader's search path as a privileged action and returns
 * whatever searchPathFindFile yields for the stored name.
 */
package com.jniwrapper;

import java.security.PrivilegedAction;

public class ReflectiveLookupAction implements PrivilegedAction {
    private final String name;
    private final NativeLibraryLoader owner;

    public ReflectiveLookupAction(NativeLibraryLoader owner, String name) {
        this.owner = owner;
        this.name = name;
    }

    public Object run() {
        return NativeLibraryLoader.searchPathFindFile(owner, name);
    }
}
