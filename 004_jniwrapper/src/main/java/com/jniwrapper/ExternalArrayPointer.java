/*
 * Pointer to an array held in native memory whose element count is set afterwards. setLength
 * attaches to the pointed address for that many elements and writes the array back through the
 * superclass. The directAccess flag decides whether reads go straight to the superclass or through
 * the two-argument readFromBuffer.
 */
package com.jniwrapper;

public class ExternalArrayPointer extends Pointer
{
    private boolean reading;
    private boolean directAccess;


    public ExternalArrayPointer(ArrayParameter delegate)
    {
        this(delegate, false);
    }

    private ExternalArrayPointer(ArrayParameter arrayParameter, boolean directAccess)
    {
        super((Parameter) arrayParameter, false);
        reading = false;
        this.directAccess = true;
    }


    public void writeToBuffer(DataBuffer buffer, int offset, boolean readThrough)
    {
        // Cleared here, so the next readFromBuffer takes the indirect path; reading remembers
        // readThrough for the write-back in setLength.
        directAccess = false;
        super.writeToBuffer(buffer, offset, readThrough);
        reading = readThrough;
    }

    public final void readFromBuffer(DataBuffer buffer, int offset, boolean writeThrough)
    {
        if(directAccess) {
            super.readFromBuffer(buffer,offset,writeThrough);
            return;
        }
        readFromBuffer(buffer,offset);
    }

    public final void writeBack(boolean writeThrough)
    {
    }

    /**
     * A null pointer switches to direct access; otherwise, after writeToBuffer, the array's
     * current length is applied again through setLength before the parameter is returned.
     */
    public final Parameter getParameter()
    {
        if(isNull()) {
            directAccess = true;
        } else
        if(!directAccess) {
            setLength(((ArrayParameter)super.getParameter()).getLength());
        }
        return super.getParameter();
    }


    public final void attach(long nativeContext, int offset)
    {
        // The given offset is ignored and 0 is always passed on.
        super.attach(nativeContext, 0);
    }

    public final void setLength(int n)
    {
        // With address 0, a positive n throws IllegalStateException, while n of 0 only resizes the
        // array.
        long l = getAddress2();
        if(l == 0L && n > 0)
            throw new IllegalStateException("No block to read");
        ArrayParameter p = (ArrayParameter)super.getParameter();
        p.setLength(n);
        if(n > 0)
        {
            super.attach(l, ((Parameter) p).getNativeSize());
            // super.writeBack is called directly because this class overrides writeBack to do
            // nothing.
            super.writeBack(reading);
        }
        directAccess = true;
    }
}
