/*
 * Copies results back after a native call. Pointer-type arguments always reload from memory; other
 * arguments reload only when ObjectPointer.matches reports no match at the offset. Object pointers
 * read their value back.
 */
package com.jniwrapper;

/**
 * The implementation of reverse argument transfer: values are read back from memory.
 */
final class ReverseArgumentTransfer implements PointerOperation {

    ReverseArgumentTransfer() {
    }

    public final void apply(final Parameter arg, final MemoryAccessor memory, final int offset, final boolean dereference) {
        if (arg instanceof PointerType) {
            arg.writeDelegate(memory, offset, true);
        } else {
            if (!ObjectPointer.matches(arg, memory, offset)) {
                arg.writeDelegate(memory, offset, true);
            }
        }
    }

    public final void apply(final ObjectPointer objectPointer, final MemoryAccessor memory, final int offset, final boolean dereference) {
        objectPointer.readValue(memory, offset, dereference);
    }
}
