package com.jniwrapper;

/**
 * Encapsulates a wide character whose size is defined by the platform.
 */
public class WideChar extends DelegatingParameter
{
    /**
     * Creates an empty Wide character with ZERO value.
     */
    public WideChar()
    {
        this('\0');
    }

    /**
     * Creates a UNICODE character from a <code>char</code> value.
     *
     * @param val a Java character to store in UNICODE character
     */
    public WideChar(char val)
    {
        super(createDelegate());
        ((IntegerParameter)getDelegate()).setValue(val);
    }

    private static AbstractIntegerParameter createDelegate()
    {
        AbstractIntegerParameter par;
        // Picks an unsigned delegate of the platform's wide-character length. Any length other
        // than 1, 2 or 4 throws at construction.
        switch (PlatformContext.getWideCharLength())
        {
            case 1:
                par = new UInt8();
                break;
            case 2:
                par = new UInt16();
                break;
            case 4:
                par = new UInt32();
                break;
            default:
                throw new IllegalStateException("Wide character length is not supported: " +
                        PlatformContext.getWideCharLength());
        }
        return par;
    }

    private WideChar(WideChar selfParameter)
    {
        this(selfParameter.getValue());
    }

    /**
     * Returns size of character defined by the platform.
     *
     * @return size of character defined by the platform.
     */
    public final int getNativeSize()
    {
        // The native size is read from the platform on every call and matches the delegate chosen
        // at construction.
        return PlatformContext.getWideCharLength();
    }

    /**
     * Returns a copy of this <code>WideChar</code> object.
     *
     * @return clone of this <code>WideChar</code> object
     */
    public Object clone()
    {
        return new WideChar(this);
    }

    /**
     * Returns a UNICODE character value of the specified <code>WideChar</code>.
     *
     * @return a character which is a value of this <code>WideChar</code>
     */
    public final char getValue()
    {
        // The cast keeps only the low 16 bits: a 4-byte value 0x1F600 comes back as 0xF600.
        return (char)((IntegerParameter)getDelegate()).getValue();
    }

    public String toString()
    {
        return getClass().getName() + " value: " + String.valueOf(getValue());
    }
}
