package com.jniwrapper;

import java.util.List;

/**
 * Interface class that provides access to a list of parameters.
 */
public interface ParameterListSource {
    /**
     * Returns the parameters as a raw List, so element types are not checked.
     */
    List getParameters();
}
