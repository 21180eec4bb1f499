package com.jniwrapper;

import java.util.Arrays;

/**
 * Abstract class that has to be extended to provide support for custom parameter types.
 */
public abstract class Parameter
{
    private Buffer buffer;
    private int offset;

    public Parameter(Buffer buffer, int offset) {
        // Bootstrap completes before any parameter is constructed.
        Bootstrap.ensureReady();
        this.buffer = buffer;
        this.offset = offset;
    }

    /**
     * Returns the size of this parameter.
     *
     * @return  size of this parameter
     */
    public abstract int getSize();

    /**
     * Writes value of this parameter to the buffer. This method is
     * called when some information have to be passed to library function.
     *
     * @param   buffer           a buffer holding a value of this parameter
     * @param   offset           offset within the buffer
     * @param asLibraryParameter true if this object represents a library function parameter, 
     * false if this object represents the data contained in a structure
     */
    public abstract void write(Buffer buffer, int offset, boolean asLibraryParameter);

    /**
     * Reads value of this parameter from the buffer. This method is called
     * when data returned from a library function has to be taken over.
     *
     * @param   buffer           a buffer holding a value of this parameter
     * @param   offset           offset within the buffer
     * @param asLibraryParameter true if this object represents a library function parameter, 
     * false if this object represents the data contained in a structure
     */
    public abstract void read(Buffer buffer, int offset, boolean asLibraryParameter);

    /**
     * addToQueue is not used here.
     */
    protected void attach(Buffer buffer, int offset, boolean addToQueue) {
        this.buffer = buffer;
        this.offset = offset;
    }

    protected Buffer getBuffer() {
        return buffer;
    }

    protected int getOffset() {
        return offset;
    }

    /**
     * Compares the serialized bytes of parameters of the same class. Parameters of different
     * classes are never equal, even with identical bytes.
     */
    public boolean equals(Object obj) {
        if (obj instanceof Parameter && getClass().equals(obj.getClass())) {
            byte[] ba1 = new byte[getSize()];
            writeBytes(ba1, 0);
            byte[] ba2 = new byte[((Parameter)obj).getSize()];
            ((Parameter) obj).writeBytes(ba2, 0);
            return Arrays.equals(ba1, ba2);
        }
        return false;
    }

    /**
     * Depends only on the class, which stays consistent with equals; all instances of one class
     * share a hash.
     */
    public int hashCode() {
        return getClass().hashCode();
    }

    public abstract Object clone() throws CloneNotSupportedException;

    protected int getAlignedSize() {
        return PlatformContext.align(getSize());
    }

    /**
     * Returns the size of data in the parameter.
     *
     * @return  the size of data in the parameter
     */
    public int getDataSize()
    {
        return getSize();
    }

    /**
     * Package-private hook called by FunctionCaller. AbstractStringParameter overrides it to
     * marshal through a pointer delegate, while writeOptional is the public override point.
     */
    void writeOptionalDelegate(Buffer buffer, int offset, boolean isOut) {
        writeOptional(buffer, offset, isOut);
    }

    public void writeOptional(Buffer buffer, int offset, boolean isOut)
    {
        if (!isOut)
        {
            write(buffer, offset, false);
        }
    }

    void readOptionalDelegate(Buffer buffer, int offset, boolean isOut) {
        readOptional(buffer, offset, isOut);
    }

    /**
     * Out values are read with asLibraryParameter true, while writeOptional writes with false.
     */
    public void readOptional(Buffer buffer, int offset, boolean isOut)
    {
        if (isOut)
        {
            read(buffer, offset, true);
        }
    }

    protected Parameter unwrap() {
        return this;
    }

    /**
     * 0 leaves the return type code unchanged when ORed into it.
     */
    long getAlignment() {
        return 0;
    }

    protected void visit(Marshaller m, Buffer buffer, int offset, boolean isVariadic, boolean isOut) {
        m.marshal(this, buffer, offset, isOut);
    }

    /**
     * Writes value of this parameter to the given byte array.
     *
     * @param   byteData        an array receiving the value of this parameter
     * @param   offset          offset within the array
     */
    public void writeBytes(byte[] byteData, int offset) {
        // The array is wrapped in native byte order, so the bytes follow the platform layout.
        write(MemoryBlockFactory.getInstance().wrapBuffer(byteData), offset, false);
    }

    /**
     * Reads value of this parameter from the given byte array.
     *
     * @param   byteData        an array holding a value of this parameter
     * @param   offset          offset within the array
     */
    public void readBytes(byte[] byteData, int offset) {
        read(MemoryBlockFactory.getInstance().wrapBuffer(byteData), offset, false);
    }

    /**
     * The utility routine serialising Parameter to byte array.
     * @param parameter parameter to be serialised.
     * @return parameter serialised to byte array.
     */
    public static byte[] toBytes(Parameter parameter) {
        byte[] bytes = new byte[parameter.getSize()];
        parameter.writeBytes(bytes, 0);
        return bytes;
    }
}
