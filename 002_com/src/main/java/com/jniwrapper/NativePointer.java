package com.jniwrapper;

/**
 * This class holds the pointer for the current platform
 */

public class NativePointer extends NumberBase
{
    /**
     * Constructs an unassigned pointer
     */
    public NativePointer()
    {
        // Width follows PlatformContext.getIntLength() and must be 1, 2, 4 or 8, or createCarrier
        // throws. The carrier is signed.
        super(PlatformContext.getIntLength(), false);
    }

    /**
     * Constructs a pointer from long value.
     * 
     * @param address
     *            pointer
     */
    public NativePointer(final long address)
    {
        this();
        setValue(address);
    }

    public Object clone()
    {
        return new NativePointer(this);
    }

    /**
     * Copies the value only, not the storage.
     */
    private NativePointer(final LongValue anOther)
    {
        this();
        setValue(anOther.getValue());
    }
}
