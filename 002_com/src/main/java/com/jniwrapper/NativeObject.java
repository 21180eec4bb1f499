package com.jniwrapper;

import java.util.Arrays;

/**
 * Root of the native objects hierarchy. Provides basic operations to manage
 * the content of internal byte buffer.
 */
public abstract class NativeObject {
    /** Byte buffer used to store object's goods. */
    private BufferAccessor buffer;

    /** Start offset of this object inside the buffer. */
    private int offset;

    /**
     * Creates a NativeObject and bonds it to underlying byte buffer.
     *
     * @param buffer instance of class providing byte buffer
     * @param size the size of this object in bytes
     */
    public NativeObject(BufferAccessor buffer, int size) {
        // Every subclass constructor passes through here, so initialization always runs before any
        // native object exists.
        LibraryInitializer.ensureInitialized();
        this.buffer = buffer;
        // An object starts at offset 0 of its own buffer. Only assign() moves it elsewhere.
        this.offset = 0;
    }

    /**
     * Returns the size of this object in bytes. This value must reflect the
     * number of useful bytes occupied by the object in memory. So, it may
     * vary for the same class of objects depending on their content.
     *
     * @return the size of the object in bytes
     */
    public abstract int size();

    /**
     * Writes this object to the specified buffer starting at the given offset.
     * The byte order used for multibyte entities must be implementation
     * dependent.
     *
     * @param buffer buffer to be filled
     * @param offset offset inside the buffer
     * @param returning <code>true</code> if this object is a function's return
     *                  parameter.
     */
    public abstract void writeTo(BufferAccessor buffer, int offset, boolean returning);

    /**
     * Extracts structured data from the specified buffer according to the layout
     * of the object. The use of this method must be implementation independent.
     * I.e. for primitive values it may have same effect as
     * assign(buffer, offset, returning).
     *
     * @param buffer buffer to read data from
     * @param offset offset inside the buffer
     * @param returning <code>true</code> is this object is a function's return
     *                  parameter.
     */
    public abstract void readFrom(BufferAccessor buffer, int offset, boolean returning);

    /**
     * Replaces object's buffer with new one. In most cases this method should
     * behave exactly like readFrom() method. However, for objects which own
     * end operate on autonomous memory block, this method can just assign new
     * buffer to the object. Any changes made to this new buffer will affect
     * object's state (unlike readFrom() method which just reads data to the
     * internal buffer and does not retain any link to the outer buffer).
     * Assign methods is used to assign buffers to primitive-wrapping objects
     * (NativePointer and derived classes), e.g they do not have their own buffer.
     *
     * @param buffer new buffer
     * @param offset starting offset in the buffer
     * @param returning <code>true</code> if this object is a function's return
     *                  parameter.
     */
    protected void assign(BufferAccessor buffer, int offset, boolean returning) {
        // The buffer and offset are replaced together. Subclasses reading through getBuffer() must
        // start at getOffset(), not at 0.
        this.buffer = buffer;
        this.offset = offset;
    }

    protected BufferAccessor getBuffer() {
        return buffer;
    }

    protected int getOffset() {
        return offset;
    }

    /**
     * Two objects are equal when their runtime classes match exactly and writeTo() produces
     * identical bytes. So equality depends on each subclass's size() and writeTo().
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof NativeObject) || !getClass().equals(obj.getClass())) {
            return false;
        }
        // Each side is sized by its own size(), so a length difference alone makes Arrays.equals
        // return false.
        byte[] thisdata = new byte[size()];
        writeBytes(thisdata, 0);
        byte[] thatdata = new byte[((NativeObject)obj).size()];
        ((NativeObject)obj).writeBytes(thatdata, 0);
        return Arrays.equals(thisdata, thatdata);
    }

    /**
     * Equal objects always share a class, so a class-only hash stays consistent with equals().
     */
    public int hashCode() {
        return getClass().hashCode();
    }

    public abstract Object clone();

    /**
     * This is the size rounded by the platform. FunctionCaller uses it to space parameters in the call buffer,
     * so it may exceed size().
     */
    protected int getAlignedSize() {
        return PlatformContext.align(size());
    }

    /**
     * Returns the size of this object in bytes.
     */
    public int getSize2() {
        return size();
    }

    /**
     * Writes this object to the given buffer.
     * @see #write(com.jniwrapper.BufferAccessor, int, boolean)
     * @param buffer buffer to write in
     * @param offset offset to write from
     * @param returning true if this is a return parameter, false otherwise;
     * return parameter is a parameter which is not passed by a caller
     */
    void writeParam(BufferAccessor buffer, int offset, boolean returning) {
        write(buffer, offset, returning);
    }

    /**
     * Writes this object to the given buffer.
     * @param buffer buffer to write in
     * @param offset offset to write from
     * @param returning true if this is a return parameter, false otherwise;
     * return parameter is a parameter which is not passed by a caller
     */
    public void write(BufferAccessor buffer, int offset, boolean returning) {
        // A return value is left unwritten, so its slot holds whatever the caller's buffer already
        // had (zeros for a new array).
        if (!returning) {
            writeTo(buffer, offset, false);
        }
    }

    /**
     * Reads this object from the given buffer.
     * @see #read(com.jniwrapper.BufferAccessor, int, boolean)
     * @param buffer buffer to read from
     * @param offset offset to read from
     * @param returning true if this is a return parameter, false otherwise;
     * return parameter is a parameter which is not passed by a caller
     */
    void readParam(BufferAccessor buffer, int offset, boolean returning) {
        read(buffer, offset, returning);
    }

    /**
     * Reads this object from the given buffer.
     * @param buffer buffer to read from
     * @param offset offset to read from
     * @param returning true if this is a return parameter, false otherwise;
     * return parameter is a parameter which is not passed by a caller
     */
    public void read(BufferAccessor buffer, int offset, boolean returning) {
        // Here only a return value is read back. A plain parameter is not refreshed after the call
        // unless a subclass overrides this.
        if (returning) {
            readFrom(buffer, offset, true);
        }
    }

    /**
     * Resolves wrapped object if it reflects reference to other object.
     * This method just returns <code>this</code> reference.
     * @return this object
     */
    protected NativeObject resolve()    {
        return this;
    }

    /**
     * The returning flag is accepted but not passed on to the visitor.
     */
    protected void accept(ReferenceVisitor visitor, BufferAccessor buffer, int bufferOffset, boolean returning, boolean allowToPassAsPointer) {
        visitor.writeParameter(this, buffer, bufferOffset, allowToPassAsPointer);
    }

    /**
     * Writes content of this object to the given byte array.
     * @param bytes bytes to write to
     * @param offset offset in <code>bytes</code> to write from
     */
    public void writeBytes(byte[] bytes, int offset) {
        // The array needs at least offset + size() bytes. The write always uses returning = false.
        writeTo(BufferFactory.getInstance().createBuffer(bytes), offset, false);
    }

    /**
     * Reads content of this object from the given byte array.
     * @param bytes bytes to read from
     * @param offset offset in <code>bytes</code> to read from
     */
    public void readBytes(byte[] bytes, int offset) {
        readFrom(BufferFactory.getInstance().createBuffer(bytes), offset, false);
    }

    /**
     * Maps object to the byte array
     *
     * @param obj object to be mapped
     * @return byte array reflecting given object
     */
    public static byte[] toBytes(NativeObject obj) {
        // The array is sized to size() exactly, without alignment, so no padding bytes are added.
        byte[] ret = new byte[obj.size()];
        obj.writeBytes(ret, 0);
        return ret;
    }

    /**
     * Defaults to no flags. FunctionCaller ORs a return value's flags into the flags it passes to the native
     * call.
     */
    long getFlags() {
        return 0;
    }
}
