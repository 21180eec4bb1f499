package com.jniwrapper;

/**
 * Base class for integer numeric parameters (which numeric value can be obtained via
 * {@link IntegerParameter#getValue()}).
  * <p/>
 */

public abstract class AbstractIntegerParameter extends Parameter implements IntegerParameter {

    public AbstractIntegerParameter() {
        super(new SingleValueBuffer(), 0);
    }

    /**
     * Compares by numeric value with any IntegerParameter, so parameters of different widths
     * holding the same value are equal.
     */
    public boolean equals(Object obj) {
        if(obj instanceof IntegerParameter) {
            IntegerParameter number = (IntegerParameter) obj;
            return (getValue() == number.getValue());
        }
        return super.equals(obj);
    }

    /**
     * Folds the high 32 bits into the low 32, the same way Long.hashCode does, which keeps it
     * consistent with equals.
     */
    public int hashCode() {
        long v = getValue();
        return (int) (v ^ (v >>> 32));
    }

    public String toString() {
        return  Long.toString(getValue());
    }
}
