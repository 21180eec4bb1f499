/*
 * Wraps a string-array parameter and hands its size, buffer, offset, address and read/write passes
 * to that delegate. The no-argument constructor picks a WideStringArray when
 * PlatformContext.isNotWindows9x() is true and an AnsiStringArray otherwise. Cloning rebuilds the
 * delegate from its strings, while equality and hashing defer to it.
 */
package com.jniwrapper;

public class StringArray extends Parameter {

    private AbstractStringArray value;

    public StringArray() {
        // The base class holds a null buffer. getBuffer, getOffset and setBuffer are overridden to
        // use the delegate's buffer, so the array's memory lives there.
        super(null, 0);
        value = PlatformContext.isNotWindows9x() ? new WideStringArray() : new AnsiStringArray();
    }

    private StringArray(String[] strings, int maxLen, boolean unicode) {
        super(null, 0);
        value = unicode ? new WideStringArray(strings, maxLen) : new AnsiStringArray(strings, maxLen);
    }

    private StringArray(StringArray another) {
        // The copy is built from the source's strings and its count. Width is recovered from the
        // element size: a size at least as large as PlatformContext.getWideCharLength() selects
        // the wide variant.
        this(another.value.getStrings(), another.value.getCount(), another.value.getElementSize() >= PlatformContext.getWideCharLength());
    }

    //-------------------------------------------------------------

    public final int getNativeSize() {
        return value.getNativeSize();
    }

    public final int getAlignedSize() {
        return value.getAlignedSize();
    }

    public final Parameter getSelf() {
        return value.getSelf();
    }

    public final int getOffset() {
        return value.getOffset();
    }

    public final DataBuffer getBuffer() {
        return value.getBuffer();
    }

    public final void setBuffer(DataBuffer buffer, int offset, boolean transparently) {
        value.setBuffer(buffer, offset, transparently);
    }

    public final void readFromBytes(byte[] bytes, int pos) {
        value.readFromBytes(bytes, pos);
    }

    public final void writeToBytes(byte[] bytes, int pos) {
        value.writeToBytes(bytes, pos);
    }

    public final long getAddress() {
        return value.getAddress();
    }

    public final void perform(IOPerformer performer, DataBuffer dataBuffer, int offset, boolean isOutput, boolean calledViaInvoke) {
        value.perform(performer, dataBuffer, offset, isOutput, calledViaInvoke);
    }

    public final int getSize() {
        return value.getSize();
    }

    public final void readThrough(DataBuffer dataBuffer, int offset, boolean calledViaInvoke) {
        value.readThrough(dataBuffer, offset, calledViaInvoke);
    }

    public final void writeThrough(DataBuffer dataBuffer, int offset, boolean calledViaInvoke) {
        value.writeThrough(dataBuffer, offset, calledViaInvoke);
    }

    public final void readOutput(DataBuffer dataBuffer, int offset, boolean calledViaInvoke) {
        value.readOutput(dataBuffer, offset, calledViaInvoke);
    }

    public final void writeOutput(DataBuffer dataBuffer, int offset, boolean calledViaInvoke) {
        value.writeOutput(dataBuffer, offset, calledViaInvoke);
    }

    public final void readFromBuffer(DataBuffer dataBuffer, int offset, boolean calledViaInvoke) {
        value.readFromBuffer(dataBuffer, offset, calledViaInvoke);
    }

    public final void writeToBuffer(DataBuffer dataBuffer, int offset, boolean calledViaInvoke) {
        value.writeToBuffer(dataBuffer, offset, calledViaInvoke);
    }

    public Object clone() {
        return new StringArray(this);
    }

    public boolean equals(Object obj) {
        // Arrays are equal when their delegates are equal; a non-StringArray argument falls back
        // to Parameter.equals.
        if (obj instanceof StringArray) {
            StringArray another = (StringArray) obj;
            return value.equals(another.value);
        }
        return super.equals(obj);
    }

    public int hashCode() {
        // The hash comes from the delegate, so that it stays consistent with the delegate-based
        // equals.
        if (value != null) {
            return value.hashCode();
        }
        return 0;
    }

}
