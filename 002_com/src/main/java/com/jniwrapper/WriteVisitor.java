/*
 * Assigns a parameter to the buffer at the offset, skipping the assign for a non-Addressable
 * parameter when Pointer.isSameTarget returns true, and has writeProcessed read a pointer back
 * from the buffer.
 */
package com.jniwrapper;

final class WriteVisitor implements ReferenceVisitor {
    public final void writeParameter(NativeObject parameter, BufferAccessor buffer, int offset, boolean isContinuous) {
        if (parameter instanceof Addressable) {
            parameter.assign(buffer, offset, true);
            return;
        }

        if (!Pointer.isSameTarget(parameter, buffer, offset)) {
            parameter.assign(buffer, offset, true);
        }
    }

    public final void writeProcessed(Pointer pointer, BufferAccessor buffer, int offset, boolean isContinuous) {
        pointer.readFrom(buffer, offset, isContinuous);
    }
}
