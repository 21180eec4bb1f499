/*
 * Wraps a native handle that release frees through Library.free at most once. The handle is freed
 * only while it is valid and is then marked invalid, so later calls do nothing.
 */
package com.jniwrapper;

public class NativeHandle implements NativeResource {
    private boolean valid;
    private long handle;

    public NativeHandle(long handle) {
        this.handle = handle;
        valid = true;
    }

    public final boolean isValid() {
        return valid;
    }

    public final long getHandle() {
        return handle;
    }

    public final void release() {
        if (valid) {
            Library.free(handle);
        }
        valid = false;
    }
}
