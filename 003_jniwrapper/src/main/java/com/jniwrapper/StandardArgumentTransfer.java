/*
 * Writes arguments into memory before a native call. Unless ObjectPointer.matches already reports
 * a match at the offset, an argument writes its value and then its delegate; object pointers write
 * their value.
 */
package com.jniwrapper;

/**
 * The default implementation of argument transfer.
 */
final class StandardArgumentTransfer implements PointerOperation {

    StandardArgumentTransfer() {
    }

    public final void apply(final Parameter arg, final MemoryAccessor memory, final int offset, final boolean dereference) {
        if (!ObjectPointer.matches(arg, memory, offset)) {
            arg.writeValue(memory, offset, dereference);
            arg.writeDelegate(memory, offset, false);
        }
    }

    public final void apply(final ObjectPointer objectPointer, final MemoryAccessor memory, final int offset, final boolean dereference) {
        objectPointer.writeValue(memory, offset, dereference);
    }
}
