/*
 * Keeps a zero-terminated string in a fixed-size byte buffer and hands it to native code as a
 * pointer to that buffer. Subclasses measure and decode characters through calculateLength and
 * bytesToString, and each copy takes calculateLength + 1 characters, so the terminator goes along.
 * The Pointer to this object is created on first use and reused for alignment, getSelf and the
 * through calls. Equality and hash codes follow the decoded text.
 */
package com.jniwrapper;

/**
 * Any string originated from C/C++ is terminated with zero.
 * This class encapsulates such strings. It also provides functionality necessary to handle it
 * in the context of JniWrapper concepts.
 */
public abstract class ZeroTerminatedString extends Parameter implements AlignmentAwareParameter, StringParameter {
    private Pointer pointer = null;
    private final int characterCount;
    private final int characterSize;
    private int byteSize;

    /**
     * Creates a new ZeroTerminatedString consuming characters from <code>bytes</code>.
     * @param bytes string as an array of bytes
     * @param byteSize the string size in bytes
     * @param charSize the single character size in bytes
     */
    public ZeroTerminatedString(byte[] bytes, int byteSize, int charSize) {
        super(new CheckedByteArrayBuffer(byteSize), 0);
        this.characterSize = charSize;
        // Integer division: byteSize 10 with charSize 2 gives 5 characters, and a leftover byte is
        // not counted.
        this.characterCount = byteSize / charSize;
        this.byteSize = byteSize;
        getBuffer().writeByteArray(getOffset(), bytes);
        // Shorter input gets one zero character right after it: 3 bytes with charSize 2 get zeros
        // at offsets 3 and 4.
        if(bytes.length < byteSize) {
            for (int i = 0; i < characterSize; i++) {
                getBuffer().writeByte(getOffset() + bytes.length + i, (byte) 0);
            }
        }
    }

    public final int getCharacterCount() {
        return characterCount;
    }

    public final String readString() {
        return bytesToString(
                getBuffer().readByteArray(getOffset(), (calculateLength(getBuffer(), getOffset()) + 1)*characterSize));
    }

    public final int getCharacterSize() {
        return characterSize;
    }

    public abstract int calculateLength(DataBuffer buffer, int offset);

    public final int getNativeSize() {
        return byteSize;
    }
    
    public final int getAlignedSize() {
        return getOrCreatePointer().getAlignedSize();
    }

    public final Parameter getSelf() {
        return getOrCreatePointer();
    }

    private Pointer getOrCreatePointer() {
        if(pointer == null) {
            pointer = new Pointer(this);
        }
        return pointer;
    }
    
    /**
     * With omitValue nothing is read back; otherwise the read goes through the pointer.
     */
    public final void readThrough(DataBuffer buffer, int offset, boolean omitValue) {
		if(!omitValue) {
			getOrCreatePointer().readOutput(buffer, offset, false);	
		}
    }
	
	public final void writeThrough(DataBuffer buffer, int offset, boolean omitValue) {
		if(omitValue) {
			// With omitValue the plain Parameter output is written instead of the pointer.
			super.writeOutput(buffer, offset, omitValue);
		} else {
			getOrCreatePointer().writeOutput(buffer, offset, false);
		}
	}

	public final void readFromBuffer(DataBuffer buffer, int offset, boolean omitValue)  {		
		// Copies from this string's own buffer into the given one, with the length measured in its
		// own bytes.
		buffer.writeByteArray(offset, getBuffer().readByteArray(getOffset(), (calculateLength(getBuffer(), getOffset()) + 1) * characterSize));
	}

	public final void writeToBuffer(DataBuffer buffer, int offset, boolean omitValue) {		
		// Copies the other way, from the given buffer into this one, with the length measured in
		// the source buffer.
		getBuffer().writeByteArray(getOffset(), buffer.readByteArray(offset, (calculateLength(buffer, offset) + 1) * characterSize));
	}
    
    public boolean equals(Object o) {
        if(o instanceof ZeroTerminatedString) {
            ZeroTerminatedString s = (ZeroTerminatedString) o;
            return readString().equals(s.readString());
        } else {
            return super.equals(o);
        }
    }

    public int hashCode() {
        String str = readString();
        if(str != null) {
            return str.hashCode();
        }
        return 0;
    }

    public abstract String bytesToString(byte[] bytes);

    public String toString() {
        return readString();
    }

    public int getAlignment() {
        return characterSize;
    }
}
