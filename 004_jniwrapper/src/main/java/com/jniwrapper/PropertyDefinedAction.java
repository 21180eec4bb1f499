/*
 * A privileged action that returns a Boolean telling whether the named system property is set.
 */
package com.jniwrapper;

import java.security.PrivilegedAction;

public class PropertyDefinedAction implements PrivilegedAction {
    private final String propertyName;


    public PropertyDefinedAction(String propertyName) {
        this.propertyName = propertyName;
    }

    public Object run() {
        return new Boolean(System.getProperty(propertyName) != null);
    }
}
