/*
 * Overloads are picked by static type; ObjectPointer.invokeOperation passes itself, selecting the
 * pointer form.
 */
package com.jniwrapper;

public interface PointerOperation {
    void apply(Parameter parameter, MemoryAccessor accessor, int offset, boolean nested);
    void apply(ObjectPointer pointer, MemoryAccessor accessor, int offset, boolean nested);
}
