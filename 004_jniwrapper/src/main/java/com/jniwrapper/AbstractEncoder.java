/*
 * Base state for encoders: an encodedValues list, parameter and slot counters starting at zero,
 * and the parameter array and skipValues flag set by the constructor.
 */
package com.jniwrapper;

import java.util.LinkedList;
import java.util.List;

public abstract class AbstractEncoder {
    public List encodedValues = new LinkedList();
    public int parameterCount = 0;
    public int slotCount = 0;
    public Parameter[] parameters;
    public boolean skipValues;

    public AbstractEncoder(Parameter[] parameters, int size, boolean skipValues) {
        //initialize serializer object
        this.parameters = parameters;
        this.skipValues = skipValues;
    }
}
