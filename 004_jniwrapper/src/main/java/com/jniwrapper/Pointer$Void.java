package com.jniwrapper;

/**
 * Untyped pointer (void*) holding a raw address value.
 */
public class Pointer$Void extends Parameter implements IntegerParameter, PointerParameter {
    /**
     * A new untyped pointer holds address 0.
     */
    public Pointer$Void() {
        this(0);
    }

    private Pointer$Void(long value) {
        // The address lives in a LongValueBuffer at offset 0 and is Pointer.size bytes wide.
        super(new LongValueBuffer(), 0);
        setValue(value);
    }

    private Pointer$Void(Pointer$Void pointer) {
        this(pointer.getValue());
    }

    //--------------------------------------------------------------------

    public final int getNativeSize() {
        return Pointer.size;
    }

    public final void readFromBuffer(DataBuffer dataBuffer, int offset, boolean calledViaInvoke) {
        // readFromBuffer writes this address into dataBuffer. writeToBuffer does the reverse and
        // replaces the address.
        dataBuffer.writePointer2(offset, getValue());
    }

    public final void writeToBuffer(DataBuffer dataBuffer, int offset, boolean calledViaInvoke) {
        setValue(dataBuffer.readPointer2(offset));
    }

    public Object clone() {
        return new Pointer$Void(this);
    }

    public final void setValue(long value) {
        getBuffer().writePointer2(getOffset(), value);
    }

    /**
     * @return long representing an address value.
     */
    public final long getValue() {
        return getBuffer().readPointer2(getOffset());
    }

    /**
     * Two pointers are equal if they hold the same address.
     *
     * @param o pointer for comparison
     * @return true if objects hold the same address; false otherwise.
     */
    public boolean equals(Object o) {
        if (!(o instanceof Pointer$Void)) {
            return false;
        }
        return getValue() == ((Pointer$Void) o).getValue();
    }

    public int hashCode() {
        // Keeps only the low 32 bits. For example 0x100000010 and 0x10 both hash to 16, which
        // still agrees with equals.
        return (int) getValue();
    }

    public String toString() {
        // For example, address 255 prints as "(void*)0xff".
        return "(void*)0x" + Long.toHexString(getValue());
    }
    
    
}
