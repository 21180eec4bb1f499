package com.jniwrapper;

/**
 * Marker interface for the parameters whose buffers are auto-managed exactly like the ones allocated by
 * a native code.
 * <p/>
 * This interface is used for the datatypes with non-flat memory structure to indicate
 * that the reference counting rules should be applied to them.
 */
public interface AutoDeleteParameter {
}
