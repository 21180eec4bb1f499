package com.jniwrapper;

import java.util.Arrays;
import java.util.StringTokenizer;

/**
 * Parent class representing basic parameter.<br>
 *
 * All parameters in JNIWrapper framework are descendants of this class.
 */
public abstract class Parameter
{
    private DataBuffer dataBuffer;
    private int offset;

    static
    {
        // Runs the license singleton when the class initializes; the returned name is discarded.
        PlatformLicense.getInstance().getProductName();
    }

    /**
     * Creates a parameter associated with the given buffer.
     * @param dataBuffer the associated buffer.
     */
    public Parameter(DataBuffer dataBuffer, int nativeSize)
    {
        // Every construction checks the license. nativeSize is not stored; subclasses report their
        // size through getNativeSize.
        PlatformLicense.getInstance().checkLicense();

        this.dataBuffer = dataBuffer;
        offset = 0;
    }

    /**
     * Returns the type size in bytes in C terms.
     * @return the type size in bytes in C terms.
     */
    public abstract int getNativeSize();

    /**
     * Reads Parameter's value from specified buffer.
     * @param buffer        the source buffer.
     * @param offset        zero-based offset to read data from.
     * @param outputOnly    in case if read operation should be
                            performed only for output value.
     */
    public abstract void readFromBuffer(DataBuffer buffer, int offset, boolean outputOnly);

    /**
     * Writes Parameter's value to specified buffer.
     * @param buffer        the target buffer.
     * @param offset        zero-based offset to write data to.
     * @param outputOnly    in case if write operation should be
                            performed only for output value.
     */
    public abstract void writeToBuffer(DataBuffer buffer, int offset, boolean outputOnly);

    /**
     * Sets buffer and offset for Parameter
     * @param buffer        buffer.
     * @param offset        offset of value in buffer.
     */
    public void setBuffer(DataBuffer buffer, int offset, boolean dispose)
    {
        // The dispose flag has no effect here; only buffer and offset change.
        dataBuffer = buffer;
        this.offset = offset;
    }

    /**
     * Returns associated buffer.
     * @return the associated buffer.
     */
    public DataBuffer getBuffer()
    {
        return dataBuffer;
    }

    /**
     * Returns the offset of the parameter inside the associated buffer.
     * @return the offset of the parameter inside the associated buffer.
     */
    public int getOffset()
    {
        return offset;
    }

    /**
     * Indicates whether some other object is "equal to" this one.
     * @param obj     the reference object with which to compare.
     * @return        <code>true</code> if this object is the same as the obj argument;
     *                <code>false</code> otherwise.
     */
    public boolean equals(Object obj)
    {
        if (obj instanceof Parameter && getClass().equals(obj.getClass()))
        {
            byte[] ourBytes = new byte[getNativeSize()];
            readFromBytes(ourBytes, 0);

            byte[] thatBytes = new byte[((Parameter) obj).getNativeSize()];
            ((Parameter) obj).readFromBytes(thatBytes, 0);

            return Arrays.equals(ourBytes, thatBytes);
        }
        return false;
    }

    /**
     * Returns a hash code for this Parameter. All hash codes are calculated the same way.
     *
     * @return the parameter's class hash code.
     */
    public int hashCode()
    {
        // Every instance of one class shares a hash. This stays consistent with equals, which also
        // requires the exact same class.
        return getClass().hashCode();
    }

    /**
     * Creates and returns the copy of this Parameter.
     * @return a clone of this parameter.
     */
    public abstract Object clone();

    /**
     * Returns parameter size with respect to platform-specific alignment.
     * @return the parameter size in bytes.
     */
    public int getAlignedSize()
    {
        // The native size rounded by the platform's alignment rule.
        return PlatformContext.alignValue(getNativeSize());
    }

    /**
     * Returns size of the parameter.
     * This method is the same as Parameter#getNativeSize
     * @return the parameter size in bytes.
     */
    public int getSize()
    {
        return getNativeSize();
    }

    /**
     * Reads output buffer to specified buffer.
     */
    public void readThrough(DataBuffer buffer, int offset, boolean lengthOnly)
    {
        readOutput(buffer, offset, lengthOnly);
    }

    /**
     * Reads buffer to output buffer.
     */
    public void readOutput(DataBuffer buffer, int offset, boolean lengthOnly)
    {
        // By default the value is read only on full passes, never when lengthOnly is true.
        if (!lengthOnly)
            readFromBuffer(buffer, offset, false);
    }

    /**
     * Writes output buffer to specified buffer.
     */
    public void writeThrough(DataBuffer buffer, int offset, boolean lengthOnly)
    {
        writeOutput(buffer, offset, lengthOnly);
    }

    /**
     * Writes buffer to output buffer.
     */
    public void writeOutput(DataBuffer buffer, int offset, boolean lengthOnly)
    {
        // By default a write happens only when lengthOnly is true, and it passes outputOnly =
        // true.
        if (lengthOnly)
            writeToBuffer(buffer, offset, true);
    }

    /**
     * Returns the wrapped instance of this class.
     */
    public Parameter getSelf()
    {
        return this;
    }

    /**
     * Lets the given performer process this parameter.
     */
    public void perform(IOPerformer performer, DataBuffer buffer, int offset, boolean lengthOnly, boolean direct)
    {
        // lengthOnly is not forwarded to the performer.
        performer.performParameter(this, buffer, offset, direct);
    }

    public void readFromBytes(byte[] source, int offset)
    {
        readFromBuffer(DataBufferFactory.getInstance().newDataBuffer(source), offset, false);
    }

    public void writeToBytes(byte[] destination, int offset)
    {
        writeToBuffer(DataBufferFactory.getInstance().newDataBuffer(destination), offset, false);
    }

    public static byte[] toBytes(Parameter parameter)
    {
        byte[] bytes = new byte[parameter.getNativeSize()];
        parameter.readFromBytes(bytes, 0);
        return bytes;
    }

    /**
     * Returns a string of exactly length spaces.
     */
    private static String setLength(int length)
    {
        StringBuffer result = new StringBuffer(length);
        for (int i = 0; i < length; i++)
            result.append(" ");

        return result.toString();
    }

    public static String indent(String string, int indentation)
    {
        StringBuffer result = new StringBuffer(string.length());
        String indent = setLength(indentation);

        StringTokenizer st = new StringTokenizer(string, "\n"); //NON-NLS
        while (st.hasMoreTokens()) {
            result.append(indent);
            result.append(st.nextToken());
            if (st.hasMoreTokens())
                result.append("\n"); //NON-NLS
        }

        return result.toString();
    }

    /**
     * Every internal parameter type, that has reasanable way to getAddress
     * should override this method. Otherwise it would be possible to construct
     * incorrect pointers.
     */
    public long getAddress()
    {
        // The class does not support pointer operations
        return 0;
    }
}
