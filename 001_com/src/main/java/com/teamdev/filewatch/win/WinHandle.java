package com.teamdev.filewatch.win;

import com.jniwrapper.Function;
import com.jniwrapper.ax;

/**
 * Native handle value that serves both as an output target and as an argument of kernel32 calls.
 */
class WinHandle extends com.jniwrapper.c.a {

    private final Function closeHandleFn;
    private final Function waitForSingleObjectFn;

    WinHandle() {
        final Kernel32 kernel32 = Kernel32.getInstance();
        closeHandleFn = kernel32.getFunction("CloseHandle");
        waitForSingleObjectFn = kernel32.getFunction("WaitForSingleObject");
    }

    /**
     * Returns true unless the handle is null or INVALID_HANDLE_VALUE.
     */
    final boolean isValid() {
        final long address = b();
        // -1 is INVALID_HANDLE_VALUE, which CreateFileW returns on failure.
        return address != -1L && !d();
    }

    final boolean close() throws CloneNotSupportedException {
        // Refused with IllegalArgumentException in the case that isValid rejects besides -1.
        if (d()) {
            throw new IllegalArgumentException();
        }
        final com.jniwrapper.e result = new com.jniwrapper.e();
        closeHandleFn.a(result, this);
        return result.b();
    }

    final long waitForSignal() throws CloneNotSupportedException {
        final ax result = new ax();
        // INFINITE timeout
        waitForSingleObjectFn.a(result, this, new ax(-1L));
        // Returns the wait result code.
        return result.b();
    }
}
