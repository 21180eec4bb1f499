package com.jniwrapper;

/**
 * Constant variant of Pointer: on invoked calls the referenced data
 * is not read back from the output.
 */
public class  Pointer$Const extends Pointer {
    private Pointer$Const(Pointer pointer) {
        super(pointer);
    }

    public Object clone() {
        return new Pointer$Const(this);
    }

    /**
     * On invoked calls only the buffer is allocated and the address written. The target's data is
     * not copied into the pointed memory.
     */
    public final void readFromBuffer(DataBuffer dataBuffer, int offset, boolean calledViaInvoke) {
        if (!calledViaInvoke) {
            super.readFromBuffer(dataBuffer, offset, calledViaInvoke);
        } else {
            readFromBuffer(dataBuffer, offset);
        }
    }

    public final void readOutput(DataBuffer dataBuffer, int offset, boolean calledViaInvoke) {
        // On invoked calls the pointed data is never copied back into the target.
        if (calledViaInvoke) {
            return; // buffer cannot be changed by function
        }
        readFromBuffer(dataBuffer, offset, calledViaInvoke);
    }

    public final void writeOutput(DataBuffer dataBuffer, int offset, boolean calledViaInvoke) {
        // Outside invoked calls there is no write back at all.
        if (calledViaInvoke) {
            super.writeOutput(dataBuffer, offset, calledViaInvoke);
        }
    }
}
