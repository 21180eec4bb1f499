/*
 * Gives fixed-width integer types one long-valued interface. It wraps a carrier value chosen from
 * the byte width and the signedness, and forwards get, set, equality, hashing and text to that
 * carrier.
 */
package com.jniwrapper;

/**
 * Base class for the primitive data types
 *
 */
abstract class NumberBase extends ValueWrapper implements LongValue
{
    protected NumberBase(final int aByteLength, final boolean aIsUnsigned)
    {
        super(createCarrier(aByteLength, aIsUnsigned));
    }

    private static AbstractLongValue createCarrier(final int aByteLength, final boolean isUnsigned)
    {
        AbstractLongValue carrier = null;

        // Widths 1, 2 and 4 choose a signed or unsigned carrier. Width 8 uses one carrier whatever
        // the flag, and any other width throws IllegalArgumentException.
        switch (aByteLength)
        {
            case 1:
                carrier = isUnsigned ? (AbstractLongValue)(new ByteValue()) : new ByteParam();
                break;
            case 2:
                carrier = isUnsigned ? (AbstractLongValue)new UnsignedShortParam() : new Int16();
                break;
            case 4:
                carrier = isUnsigned ? (AbstractLongValue)new IntValue() : new Int32();
                break;
            case 8:
                carrier = new EightByteBlock();
                break;
            default:
                throw new IllegalArgumentException();
        }

        return carrier;
    }

    public abstract Object clone();

    public final long getValue()
    {
        return ((LongValue)getWrapped()).getValue();
    }

    public final void setValue(final long aValue)
    {
        ((LongValue)getWrapped()).setValue(aValue);
    }

    public boolean equals(final Object anObject)
    {
        // Any LongValue with the same value counts as equal, so a width-2 number holding 5 equals
        // a width-4 number holding 5.
        if (anObject instanceof LongValue)
        {
            long l1 = getValue();
            long l2 = ((LongValue)anObject).getValue();
            return (l1 == l2);
        }
        return super.equals(anObject);
    }

    public int hashCode()
    {
        // Keeps the low 32 bits, which stays consistent with equals because equal values give
        // equal hashes.
        return (int)getValue();
    }

    public String toString()
    {
        return Long.toString(getValue());
    }
}
