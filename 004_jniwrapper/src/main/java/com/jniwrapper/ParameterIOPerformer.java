/*
 * Copies native results back into Java objects. A parameter is refreshed from the buffer and then
 * bound to that buffer and offset, unless Pointer reports it is already bound there. Pointers are
 * always read.
 */
package com.jniwrapper;

public class ParameterIOPerformer implements IOPerformer {
    public final void performParameter(Parameter parameter, DataBuffer buffer, int offset, boolean output) {
        if (!Pointer.isBoundTo(parameter, buffer, offset)) {
            parameter.readFromBuffer(buffer, offset, output);
            parameter.setBuffer(buffer, offset, false);
        }
    }

    public final void performPointer(Pointer pointer, DataBuffer buffer, int offset, boolean output) {
        pointer.readFromBuffer(buffer, offset, output);
    }
}
