package com.jniwrapper;

/**
 * <code>Unused</code> parameter does not affect any processing of the underlying parameter.
 */
public class Unused extends DelegatingParameter
{
    /**
     * Every I/O method below is empty, so the delegate is never read or written through this
     * wrapper.
     */
    public Unused(Parameter parameter)
    {
        super(parameter);
    }

    private Unused(Unused unused)
    {
        // A clone wraps a clone of the delegate, not the same delegate object.
        this((Parameter)unused.getDelegate().clone());
    }

    /**
     * Does nothing
     */
    public final void readFromBuffer(DataBuffer buffer, int offset, boolean fromCallback)
    {
    }

    /**
     * Does nothing
     */
    public final void writeToBuffer(DataBuffer buffer, int offset, boolean fromCallback)
    {
    }

    /**
     * Does nothing
     */
    public final void readOutput(DataBuffer buffer, int offset, boolean fromCallback)
    {
    }

    /**
     * Does nothing
     */
    public final void writeOutput(DataBuffer buffer, int offset, boolean fromCallback)
    {
    }

    /**
     * Does nothing
     */
    public final void perform(IOPerformer performer, DataBuffer buffer, int offset, boolean canWriteBack, boolean update)
    {
    }

    public Object clone()
    {
        return new Unused(this);
    }
}
