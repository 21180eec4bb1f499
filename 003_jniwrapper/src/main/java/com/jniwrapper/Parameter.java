package com.jniwrapper;

import java.util.Arrays;

/**
 * Root of every value that can be passed to or returned from a native function. A parameter keeps
 * its value in a memory accessor at an offset; the transfer methods move the value between that
 * storage and the buffer of a call or of a native memory block.
 */
public abstract class Parameter {
    private MemoryAccessor buffer;
    private int offset;

    /**
     * Creates a parameter whose value lives in the given accessor at the given offset.
     */
    public Parameter(MemoryAccessor buffer, int offset) {
        this.buffer = buffer;
        this.offset = offset;
    }

    /**
     * Returns the size of the value in bytes, as the native side sees it.
     */
    public abstract int getSize();

    /**
     * Writes the value of this parameter to the buffer at the offset.
     */
    public abstract void writeValue(MemoryAccessor buffer, int offset, boolean nested);

    /**
     * Reads the value of this parameter from the buffer at the offset.
     */
    public abstract void readValue(MemoryAccessor buffer, int offset, boolean nested);

    public abstract Object clone();

    /**
     * Returns the accessor that holds the value.
     */
    protected MemoryAccessor getDelegateBuffer() {
        return buffer;
    }

    /**
     * Returns the offset of the value in its accessor.
     */
    protected int getDelegateOffset() {
        return offset;
    }

    /**
     * Moves the value's storage to the given accessor and offset. The flag is left to the
     * subclasses that keep members on the same storage.
     */
    protected void writeDelegate(MemoryAccessor buffer, int offset, boolean replace) {
        this.buffer = buffer;
        this.offset = offset;
    }

    /**
     * Returns the alignment used when the parameter is laid out in a structure; by default its
     * size.
     */
    protected int getAlignment() {
        return getSize();
    }

    /**
     * Returns the number of bytes the parameter takes in the buffer of a call: its size rounded up
     * to the platform parameter alignment.
     */
    protected int getStorageSize() {
        return PlatformContext.align(getSize());
    }

    /**
     * Returns the parameter that is actually passed in place of this one.
     */
    protected Parameter getPassedParameter() {
        return this;
    }

    /**
     * Flags of the return type that the call adds to the native flags; 0 unless a subclass says
     * otherwise.
     */
    long getNativeSize() {
        return 0;
    }

    /**
     * Writes the value unless the transfer is nested.
     */
    public void readIndirect(MemoryAccessor buffer, int offset, boolean nested) {
        if (!nested) {
            writeValue(buffer, offset, false);
        }
    }

    /**
     * Reads the value back only when the transfer is nested.
     */
    public void writeIndirect(MemoryAccessor buffer, int offset, boolean nested) {
        if (nested) {
            readValue(buffer, offset, true);
        }
    }

    /**
     * Puts the parameter into the buffer of a call.
     */
    void readNested(MemoryAccessor buffer, int offset, boolean nested) {
        readIndirect(buffer, offset, nested);
    }

    /**
     * Takes the parameter back from the buffer of a call.
     */
    void writeNested(MemoryAccessor buffer, int offset, boolean nested) {
        writeIndirect(buffer, offset, nested);
    }

    /**
     * Applies a pointer operation to this parameter.
     */
    protected void invokeOperation(PointerOperation operation, MemoryAccessor buffer, int offset,
                                   boolean writing, boolean byReference) {
        operation.apply(this, buffer, offset, byReference);
    }

    /**
     * Writes the value into the byte array at the offset.
     */
    public void writeTo(byte[] bytes, int offset) {
        writeValue(BufferFactory.getFactory().createAccessor(bytes), offset, false);
    }

    /**
     * Reads the value from the byte array at the offset.
     */
    public void readFrom(byte[] bytes, int offset) {
        readValue(BufferFactory.getFactory().createAccessor(bytes), offset, false);
    }

    /**
     * Returns the bytes of the parameter's value.
     */
    public static byte[] toBytes(Parameter parameter) {
        byte[] bytes = new byte[parameter.getSize()];
        parameter.writeTo(bytes, 0);
        return bytes;
    }

    /**
     * Parameters of the same class are equal when their bytes are.
     */
    public boolean equals(Object obj) {
        if (obj instanceof Parameter && getClass().equals(obj.getClass())) {
            return Arrays.equals(toBytes(this), toBytes((Parameter) obj));
        }
        return false;
    }

    public int hashCode() {
        return getClass().hashCode();
    }
}
