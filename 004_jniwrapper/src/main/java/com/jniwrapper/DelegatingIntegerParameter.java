/*
 * Wraps a fixed-width integer parameter picked from a native size and signedness. Value access is
 * forwarded to it, and equality, hashing and text are based on its long value.
 */
package com.jniwrapper;

public abstract class DelegatingIntegerParameter extends DelegatingParameter implements IntegerParameter {
    public DelegatingIntegerParameter(int nativeSize, boolean unsigned)
    {
        super(createParameter(nativeSize, unsigned));
    }

    private static AbstractIntegerParameter createParameter(int nativeSize, boolean unsigned)
    {
        final AbstractIntegerParameter p;
        // Sizes 1, 2 and 4 choose an unsigned or signed class; size 8 always gives Int64 whatever
        // the flag; any other size, such as 3, throws IllegalArgumentException.
        switch (nativeSize) {
            case 1:
                p = unsigned ? (AbstractIntegerParameter) new UInt8() : new Int8();
                break;
            case 2:
                p = unsigned ? (AbstractIntegerParameter) new UInt16() : new Int16();
                break;
            case 4:
                p = unsigned ? (AbstractIntegerParameter) new UInt32() : new Int32();
                break;
            case 8:
                p = new Int64();
                break;
            default:
                throw new IllegalArgumentException();
        }
        return p;
    }

    public final long getValue()
    {
        return ((IntegerParameter) getDelegate()).getValue();
    }

    public final void setValue(long value)
    {
        ((IntegerParameter) getDelegate()).setValue(value);
    }

    public boolean equals(Object obj) {
        // Any IntegerParameter with the same long value counts as equal, whatever its width or
        // class; other objects fall back to the superclass.
        if (obj instanceof IntegerParameter) {
            return getValue() == ((IntegerParameter) obj).getValue();
        }
        return super.equals(obj);
    }

    public int hashCode() {
        // Keeps only the low 32 bits, so 0x100000001 hashes to 1.
        return (int) getValue();
    }

    public String toString() {
        return Long.toString(getValue());
    }

}
