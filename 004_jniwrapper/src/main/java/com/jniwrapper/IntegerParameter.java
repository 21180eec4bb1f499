package com.jniwrapper;

/**
 * Values travel as long. Narrower implementations truncate on setValue.
 */
public interface IntegerParameter
{
    /**
     * Returns current value of the parameter.
     *
     * @return parameter value
     */
    public long getValue();

    /**
     * Sets value of the parameter.
     *
     * @param value parameter value to set
     */
    public void setValue(long value);
}
