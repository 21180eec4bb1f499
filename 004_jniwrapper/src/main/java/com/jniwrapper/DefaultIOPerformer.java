/*
 * Attaches parameters and pointers to a position in a data buffer. Pointer parameters are always
 * rebound, other parameters only when Pointer.isBoundTo says they are not yet bound there, and
 * pointers write themselves in.
 */
package com.jniwrapper;

public class DefaultIOPerformer implements IOPerformer {

    public final void performParameter(Parameter parameter, DataBuffer dataBuffer, int position, boolean updateStructureBuffer) {
        if (parameter instanceof PointerParameter) {
            parameter.setBuffer(dataBuffer, position, true);
        } else if (!Pointer.isBoundTo(parameter, dataBuffer, position)) {
            parameter.setBuffer(dataBuffer, position, true);
        }
    }

    public final void performPointer(Pointer pointer, DataBuffer dataBuffer, int position, boolean updateStructureBuffer) {
        pointer.writeToBuffer(dataBuffer, position, updateStructureBuffer);
    }

}
