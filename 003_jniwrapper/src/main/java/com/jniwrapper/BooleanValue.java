/*
 * Stores a Java boolean in a native integer whose width follows the platform's boolean length,
 * held by a ByteParameter, Int16, Int32 or LongArrayType delegate. True is written as 1 and false
 * as 0, and any nonzero stored value reads as true, so equality, hashing and the string form all
 * start from that stored integer.
 */
package com.jniwrapper;

public class BooleanValue extends DelegatingParameter {

    static {
        new BooleanValue(false);
        new BooleanValue(true);
    }


    public BooleanValue() {
        super(createValue());
    }

    public BooleanValue(final boolean value) {
        this();
        setValue(value);
    }

    private BooleanValue(final BooleanValue p) {
        this();
        setValue(p.getValue());
    }

    private static MemoryValue createValue() {
        final int size = PlatformContext.getBoolLength();

        MemoryValue value;
        // Picks the delegate by byte width; for example, a 4-byte boolean gets an Int32. setValue
        // and getValue cast the delegate to LongValue, so every choice here relies on implementing
        // that interface.
        switch (size) {
            case 1:
                value = new ByteParameter();
                break;
            case 2:
                value = new Int16();
                break;
            case 4:
                value = new Int32();
                break;
            case 8:
                value = new LongArrayType();
                break;
            default:
                throw new RuntimeException("Invalid size of boolean type");
        }

        return value;
    }

    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof BooleanValue) {
            if (getValue() == ((BooleanValue) obj).getValue()) {
                return true;
            } else {
                return false;
            }
        } else if (obj instanceof LongValue) {
            // A LongValue counts as equal when its zero or nonzero state matches this value, so a
            // LongValue holding 5 equals a true BooleanValue.
            if (getValue() == (((LongValue) obj).getValue() != 0)) {
                return true;
            } else {
                return false;
            }

        } else {
            return super.equals(obj);
        }
    }

    public int hashCode() {
        return getDelegate().hashCode();
    }

    public String toString() {
        return Boolean.toString(getValue());
    }


    private void setValue(final boolean value) {
        final LongValue integralValue = (LongValue) getDelegate();
        integralValue.setValue(value ? 1 : 0);
    }

    public final boolean getValue() {
        final LongValue integralValue = (LongValue) getDelegate();
        return integralValue.getValue() != 0;
    }

    public Object clone() {
        return new BooleanValue(this);
    }


}
