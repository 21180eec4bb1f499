/*
 * Holds a zero-terminated character string in its own allocated memory block and passes it to
 * native code by pointer. Subclasses supply the character width, how to measure the length in
 * characters without the terminator, and how to decode bytes. getString, write and read all copy
 * the measured characters plus one terminator character. A lazily created Pointer to this object
 * supplies the aligned size, unwrapping and in-direction marshalling, while equality and hashing
 * go through the decoded string.
 */
package com.jniwrapper;

public abstract class AbstractStringParameter extends Parameter implements ValueMarker
{
    private Pointer delegate = null;

    private final int length;
    private final int charWidth;
    private int size;

    /**
     * Allocates exactly size bytes and copies initial to offset 0. The terminator of charWidth
     * zero bytes follows the copy only when initial is shorter than size. length is in characters
     * by integer division, e.g. size 10 with charWidth 2 gives 5.
     */
    protected AbstractStringParameter(byte[] initial, int size, int charWidth) {
        super(MemoryBlockFactory.getInstance().allocate(size), 0);
        this.charWidth = charWidth;
        this.length = size / charWidth;
        this.size = size;

        byte[] char0 = initial;
        final int offset = getOffset();

        getBuffer().writeByteArray(offset, char0);
        if (char0.length < this.size) {
            for (int i = 0; i < charWidth; ++i) {
                getBuffer().writeByte(offset + char0.length + i, (byte) 0);
            }
        }
    }

    /**
     *
     * @return the buffer size in characters
     */
    public final int getLength()
    {
        return length;
    }

    protected abstract int measureLength(Buffer buffer, int offset);

    protected abstract String decode(byte[] bytes);


    /**
     * Decodes the measured characters plus the terminator, e.g. measureLength 3 with charWidth 2
     * reads 8 bytes.
     */
    public final String getString() {
        return decode(getBuffer().readByteArray(getOffset(), (measureLength(getBuffer(), getOffset()) + 1) * charWidth));
    }

    protected final int getCharWidth()
    {
        return charWidth;
    }

    public final int getSize() {
        return size;
    }

    /**
     * The string is passed by pointer, so alignment and marshalling go through a Pointer that
     * targets this object.
     */
    protected final int getAlignedSize() {
        return getDelegate().getAlignedSize();
    }

    protected final Parameter unwrap() {
        return getDelegate();
    }

    /**
     * Created on first use and then reused, so aligned size, unwrap and marshalling all see the
     * same Pointer.
     */
    private Pointer getDelegate() {
        if (delegate == null) {
            delegate = new Pointer(this);
        }
        return delegate;
    }

    final void writeOptionalDelegate(Buffer buffer, int offset, boolean isOut) {
        if (!isOut) {
            getDelegate().writeOptional(buffer, offset, false);
        }
    }

    /**
     * In the out direction the string bytes are copied straight from the slot through read;
     * otherwise the pointer reads the slot.
     */
    final void readOptionalDelegate(Buffer buffer, int offset, boolean isOut) {
        if (isOut) {
            super.readOptional(buffer, offset, isOut);
        } else {
            getDelegate().readOptional(buffer, offset, false);
        }
    }

    public final void write(Buffer buffer, int offset, boolean asLibraryParameter)
    {
        buffer.writeByteArray(offset, getBuffer().readByteArray(getOffset(), (measureLength(getBuffer(), getOffset()) + 1) * charWidth));
    }

    /**
     * Length is measured in the source buffer, so the copy ends at the source's terminator.
     */
    public final void read(Buffer buffer, int offset, boolean asLibraryParameter) {
        getBuffer().writeByteArray(getOffset(), buffer.readByteArray(offset, (measureLength(buffer, offset) + 1) * charWidth));
    }

    public boolean equals(Object obj) {
        if (obj instanceof AbstractStringParameter) {
            AbstractStringParameter stringParameter = (AbstractStringParameter) obj;
            return getString().equals(stringParameter.getString());
        }
        return super.equals(obj);
    }

    public int hashCode() {
        String s = getString();
        if (s != null) {
            return s.hashCode();
        }
        return 0;
    }

    public String toString() {
        return getString();
    }
}
