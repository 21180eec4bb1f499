/*
 * Pointer to a resizable target whose length is fixed up lazily: a read marks the pointer invalid,
 * and the next getTarget asks the target for its length, rebinds the memory to that size and
 * writes the data back. While the pointer is invalid, write only binds the address instead of
 * writing the target.
 */
package com.jniwrapper;

/**
 * Pointer to a resizable parameter; after a read by reference,
 * the target length is refreshed on the next access to the target.
 */
public final class NativeStringWriter extends Pointer
{
    private boolean readFlag = false;

    private boolean valid = true;

    public NativeStringWriter(ResizableParameter rawValue)
    {
        this(rawValue, false);
    }

    private NativeStringWriter(ResizableParameter rawValue, boolean dereference)
    {
        super((Parameter) rawValue, false);
    }

    public final void read(Buffer buffer, int offset, boolean byReference)
    {
        valid = false;
        super.read(buffer, offset, byReference);
        readFlag = byReference;
    }

    public final void write(Buffer buffer, int offset, boolean byReference)
    {
        if (valid)
        {
            super.write(buffer, offset, byReference);
        }
        else
        {
            bindAddress(buffer, offset);
        }
    }

    protected final void writeBack(boolean byReference)
    {
    }

    public final Parameter getTarget()
    {
        if (isNull())
        {
            valid = true;
        }
        else if (!valid)
        {
            setLength(((ResizableParameter) super.getTarget()).getLength());
        }
        return super.getTarget();
    }

    protected final void bindMemory(long ptr, int size)
    {
        // Binds with size 0, so nothing is transferred until setLength knows the real size.
        super.bindMemory(ptr, 0);
    }

    public final void setLength(int length)
    {
        long ptr = getTargetAddress();
        // A positive length needs a non-zero address; length 0 only resizes the target.
        if (ptr == 0 && length > 0)
        {
            throw new IllegalStateException("No block to read");
        }
        ResizableParameter data = (ResizableParameter) super.getTarget();
        data.setLength(length);
        if (length > 0)
        {
            super.bindMemory(ptr, ((Parameter) data).getSize());
            // Calls the superclass writeBack directly because this class's own override does
            // nothing; readFlag passes on whether the last read was by reference.
            super.writeBack(readFlag);
        }
        valid = true;
    }
}
