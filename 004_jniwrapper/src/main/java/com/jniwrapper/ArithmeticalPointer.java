package com.jniwrapper;

/**
 * Being <b>read from</b>, this pointer element makes it possible to address the storage via an arbitrary pointer value:
 * <p/>
 * <pre>p=pointer+constant</pre>
 */
public class ArithmeticalPointer extends Pointer {
    /**
     * Distance from getAddress2() to the last address read. It is added back when the pointer is
     * written out.
     */
    private int offset;

    public ArithmeticalPointer(Parameter parameter) {
        super(parameter);
    }

    public final void readFromBuffer(DataBuffer buffer, int offset) {
        allocateBuffer();
        buffer.writePointer(offset, getAddress2() + this.offset);
    }

    public final void readAddress(DataBuffer buffer, int offset) {
        long address = buffer.readPointer(offset);
        // A zero address marks the pointer null and leaves the offset unchanged. Nonzero
        // differences are truncated to int.
        if (address != 0) {
            this.offset = (int) (address - getAddress2());
        } else {
            setNull(true);
        }
    }
}
