package com.jniwrapper;

/**
 * A wrapper for a boolean value.
 * The size of the type is platform-dependent.
 */
public class NativeBool extends ValueWrapper {

    static {
        new NativeBool(false);
        new NativeBool(true);
    }

    /**
     * Creates an empty boolean value.
     */
    public NativeBool() {
        super(createBoolValue());
    }

    /**
     * Storage width matches the platform's boolean size: 1, 2, 4 or 8 bytes. Any other size throws
     * RuntimeException.
     */
    private static AbstractLongValue createBoolValue() {
        AbstractLongValue value;
        int boolLength = PlatformContext.getBoolLength();
        switch (boolLength) {
            case 1:
                value = new ByteParam();
                break;
            case 2:
                value = new Int16();
                break;
            case 4:
                value = new Int32();
                break;
            case 8:
                value = new EightByteBlock();
                break;
            default:
                throw new RuntimeException("Invalid size of boolean type");
        }
        return value;
    }

    /**
     * Creates a boolean value with the given initial value.
     *
     * @param value The value of this parameter.
     */
    public NativeBool(boolean value) {
        this();
        setValue(value);
    }

    private NativeBool(NativeBool that) {
        this();
        setValue(that.getValue());
    }

    /**
     * Equal to another NativeBool with the same value, or to any LongValue whose nonzero value counts as
     * true.
     */
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }

        if (that instanceof NativeBool) {
            return this.getValue() == ((NativeBool) that).getValue();
        }
        if (that instanceof LongValue) {
            return this.getValue() == (((LongValue) that).getValue() != 0l);
        }
        return super.equals(that);
    }

    public int hashCode() {
        return getWrapped().hashCode();
    }

    public String toString() {
        return Boolean.toString(getValue());
    }

    /**
     * Changes the boolean value of the parameter.
     *
     * @param value The new value to set.
     */
    private void setValue(boolean value) {
        ((LongValue) getWrapped()).setValue(value ? 1L : 0L);
    }

    /**
     * @return The current boolean value of the parameter.
     */
    public final boolean getValue() {
        return ((LongValue) getWrapped()).getValue() != 0;
    }

    public Object clone() {
        return new NativeBool(this);
    }

}
