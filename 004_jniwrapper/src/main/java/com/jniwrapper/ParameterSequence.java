package com.jniwrapper;

import java.util.LinkedList;
import java.util.List;

/**
 * Holds the parameters being processed together with the resulting entries and counters.
 */
abstract public class ParameterSequence {
    /**
     * Mutable state filled in by subclasses. entries holds the output, and chunkCount plus
     * doubleCount are checked against limit.
     */
    public List entries = new LinkedList();
    public int chunkCount;
    public int doubleCount;
    public Parameter[] parameters;
    public int limit;
    public boolean omitValues;

    public ParameterSequence(Parameter[] parameters, int limit, boolean omitValues) {
        this.chunkCount = 0;
        this.doubleCount = 0;
        this.parameters = parameters;
        this.limit = limit;
        this.omitValues = omitValues;
    }
}
