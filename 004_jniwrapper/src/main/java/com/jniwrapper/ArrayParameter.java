package com.jniwrapper;

/**
 * Parameter whose size could be changed. Used for arrays whose size is not defined at compile time.
 */
public interface ArrayParameter {

    /**
     * Returns the size of array in elements.
     */
    int getLength();

    /**
     * Changes the size of the array.
     */
    void setLength(int size);

}
