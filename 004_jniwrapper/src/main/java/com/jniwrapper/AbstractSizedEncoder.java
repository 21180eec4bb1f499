/*
 * Holds the same encoder state as AbstractEncoder plus a size field. The constructor stores the
 * parameters, size and skipValues flag, while the counters start at zero and encodedValues starts
 * empty.
 */
package com.jniwrapper;

import java.util.LinkedList;
import java.util.List;

public abstract class AbstractSizedEncoder {
    public List encodedValues = new LinkedList();
    public int parameterCount = 0;
    public int slotCount = 0;
    public Parameter[] parameters;
    public int size;
    public boolean skipValues;

    public AbstractSizedEncoder(Parameter[] parameters, int size, boolean skipValues) {
        //initialize serializer object
        this.parameters = parameters;
        this.size = size;
        this.skipValues = skipValues;
    }
}
