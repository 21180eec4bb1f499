/*
 * Wraps a native Windows handle value with CloseHandle and WaitForSingleObject; the watchers,
 * NamedEvent and OverlappedStruct build on it.
 */
package com.teamdev.filewatch.win;

import com.jniwrapper.Function;
import com.jniwrapper.UnsignedInt;

class WinHandle extends com.jniwrapper.Pointer.VoidPointer {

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
        final long address = getValue();
        return address != -1L && !isNull();
    }

    final boolean close() throws CloneNotSupportedException {
        // A null handle is refused with IllegalArgumentException instead of being passed to
        // CloseHandle.
        if (isNull()) {
            throw new IllegalArgumentException();
        }
        final com.jniwrapper.NativeBoolean result = new com.jniwrapper.NativeBoolean();
        closeHandleFn.invoke(result, this);
        // Returns CloseHandle's success flag.
        return result.getValue();
    }

    final long waitForSignal() throws CloneNotSupportedException {
        final UnsignedInt result = new UnsignedInt();
        // INFINITE timeout
        waitForSingleObjectFn.invoke(result, this, new UnsignedInt(-1L));
        // Returns the wait result code; with no timeout the call returns only when the handle is
        // signalled or the wait fails.
        return result.getValue();
    }
}
