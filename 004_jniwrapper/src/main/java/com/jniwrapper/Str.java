/*
 * Wraps a zero-terminated string parameter and hands nearly every Parameter operation to it, so
 * size, alignment, buffer, offset, address and the read/write passes all come from that delegate.
 * Unless a width is given explicitly, a WideString is chosen when PlatformContext.isNotWindows9x()
 * is true, and an AnsiString otherwise. Copying, equality, hashing and toString also go through
 * the delegate.
 */
package com.jniwrapper;

/**
 * Class for string parameters. Delegates to a wide or ANSI
 * zero-terminated string parameter.
 */
public class Str extends Parameter implements AlignmentAwareParameter, StringParameter {

    private ZeroTerminatedString value;

    public Str() {
        // The base class gets a null buffer. getBuffer, getOffset and setBuffer below are
        // overridden to reach the delegate's buffer instead, so any memory this object exposes is
        // the delegate's.
        super(null, 0);
        value = PlatformContext.isNotWindows9x() ? new WideString() : new AnsiString();
    }

    public Str(String s) {
        this(s, PlatformContext.isNotWindows9x());
    }

    private Str(String s, boolean unicode) {
        super(null, 0);
        value = unicode ? new WideString(s) : new AnsiString(s);
    }

    private Str(String s, int length, boolean unicode) {
        super(null, 0);
        value = unicode ? new WideString(s, length) : new AnsiString(s, length);
    }

    private Str(Str another) {
        // The copy rebuilds the text and character count, and recovers the width from the
        // character size. A size at least as large as PlatformContext.getWideCharLength() gives a
        // WideString; anything smaller gives an AnsiString.
        this(another.value.readString(), another.value.getCharacterCount(), another.value.getCharacterSize() >= PlatformContext.getWideCharLength());
    }

    //-------------------------------------------------------------

    public final int getNativeSize() {
        return value.getNativeSize();
    }

    public final int getAlignedSize() {
        return value.getAlignedSize();
    }

    public final int getAlignment() {
        // Alignment is the width of one character, not the delegate's aligned size, so a wide
        // string aligns to a wide character.
        return value.getCharacterSize();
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
        return new Str(this);
    }

    public boolean equals(Object obj) {
        if (obj instanceof Str) {
            Str another = (Str) obj;
            // Two Str objects are equal when their delegates are equal; any other object is
            // compared with Parameter.equals.
            return value.equals(another.value);
        }
        return super.equals(obj);
    }

    public int hashCode() {
        // The hash is taken from the delegate so that it agrees with the delegate-based equals
        // above.
        if (value != null) {
            return value.hashCode();
        }
        return 0;
    }

    public String toString() {
        // Reads the current contents of the delegate's memory, so the result reflects whatever a
        // native call last wrote there.
        return value.readString();
    }
}
