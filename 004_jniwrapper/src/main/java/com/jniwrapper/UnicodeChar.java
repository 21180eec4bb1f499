package com.jniwrapper;

/**
 * Encapsulates <code>WCHAR</code> type used to store UNICODE characters.
 */
public class UnicodeChar extends DelegatingParameter
{
    /**
     * Creates an empty UNICODE character.
     */
    public UnicodeChar()
    {
        this('\0');
    }

    /**
     * Creates a UNICODE character from a <code>char</code> value.
     *
     * @param val a Java character to store in UNICODE character
     */
    public UnicodeChar(char val)
    {
        // The value is held in a UInt16, so all 16 bits of a Java char fit without loss.
        super(new UInt16());
        ((IntegerParameter)getDelegate()).setValue(val);
    }

    private UnicodeChar(UnicodeChar character)
    {
        this(character.getValue());
    }

    /**
     * Returns 2
     *
     * @return 2
     */
    public final int getNativeSize()
    {
        // Always 2 bytes, whatever the platform's wide-character length.
        return 2;
    }

    /**
     * Returns a copy of this <code>UnicodeChar</code> object.
     *
     * @return clone of this <code>UnicodeChar</code> object
     */
    public Object clone()
    {
        return new UnicodeChar(this);
    }

    /**
     * Returns a UNICODE character value of the specified <code>UnicodeChar</code>.
     *
     * @return a character which is a value of this <code>UnicodeChar</code>
     */
    public final char getValue()
    {
        // The UInt16 value lies in 0..65535, so the cast to char loses nothing.
        return (char)((IntegerParameter)getDelegate()).getValue();
    }

    public String toString()
    {
        return getClass().getName() + " value: " + String.valueOf(getValue());
    }
}
