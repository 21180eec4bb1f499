package com.jniwrapper;

/**
 * Pointer subclass that only reads the returned address without updating itself.
 */
public class ResizingPointer extends Pointer {

    public ResizingPointer(Parameter parameter) {
        super(parameter);
    }

    public final void readFromBuffer(DataBuffer dataBuffer, int offset, boolean calledViaInvoke) {
        super.readFromBuffer(dataBuffer, offset, calledViaInvoke);
    }

    public final void writeToBuffer(DataBuffer dataBuffer, int offset, boolean calledViaInvoke) {
        // The returned pointer value is read and discarded. Unlike in Pointer, the target and
        // buffer stay unchanged.
        dataBuffer.readPointer(offset);
    }
}
