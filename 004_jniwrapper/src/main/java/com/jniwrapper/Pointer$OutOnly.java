package com.jniwrapper;

/**
 * Output-only variant of Pointer: on invoked calls the target gets
 * fresh memory after the returned address is read.
 */
public class  Pointer$OutOnly extends Pointer {

    private Pointer$OutOnly(Pointer pointer) {
        super(pointer);
    }

    public Object clone() {
        return new Pointer$OutOnly(this);
    }

    public final void readFromBuffer(DataBuffer dataBuffer, int offset, boolean calledViaInvoke) {
        // Invoked calls copy the target's data as well. Other calls only write the address.
        if (calledViaInvoke) {
            super.readFromBuffer(dataBuffer, offset, calledViaInvoke);
        } else {
            readFromBuffer(dataBuffer, offset);
        }
    }

    public final void readOutput(DataBuffer dataBuffer, int offset, boolean calledViaInvoke) {
        if (calledViaInvoke) {
            readBack(calledViaInvoke);
        } else {
            readFromBuffer(dataBuffer, offset);
        }
    }

    public final void writeOutput(DataBuffer dataBuffer, int offset, boolean calledViaInvoke) {
        if (calledViaInvoke) {
            // After the returned address is read, the target gets its own newly allocated buffer
            // of its native size. getParameter first runs any write back that is still pending.
            readAddress(dataBuffer, offset);
            Parameter parameter = getParameter();
            DataBuffer buffer = DataBufferFactory.getInstance().allocateMemory(parameter.getNativeSize());
            parameter.setBuffer(buffer, 0, false);
        } else {
            writeBack(calledViaInvoke);
        }
    }
}
