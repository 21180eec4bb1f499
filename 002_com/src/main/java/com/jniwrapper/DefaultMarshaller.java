/*
 * Writes a parameter into memory and then binds it there with assign, unless Pointer.isSameTarget
 * reports that it already targets that spot. Processed pointers are written directly.
 */
package com.jniwrapper;

final class DefaultMarshaller implements ReferenceVisitor {

    public final void writeParameter(NativeObject param, BufferAccessor memory, int offset, boolean referenced) {
        if (!Pointer.isSameTarget(param, memory, offset)) {
            param.writeTo(memory, offset, referenced);
            param.assign(memory, offset, false);
        }
    }

    public final void writeProcessed(Pointer param, BufferAccessor memory, int offset, boolean aligned) {
        param.writeTo(memory, offset, aligned);
    }
}
