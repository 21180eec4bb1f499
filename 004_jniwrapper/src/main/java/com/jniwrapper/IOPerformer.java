/*
 * Callback with one hook for plain parameters and one for pointers.
 */
package com.jniwrapper;

public interface IOPerformer
{
    public void performParameter(Parameter p, DataBuffer buffer, int offset, boolean internal);

    public void performPointer(Pointer p, DataBuffer buffer, int offset, boolean internal);
}
