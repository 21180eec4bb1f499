package com.jniwrapper;

public interface ReferenceVisitor
{


    /**
     * Processes the specified parameter.
     * @param parameter Paramater to be processed.
     * @param dest Buffer of the parameter.
     * @param destOffset Offset in the buffer.
     * @param isNative Force flag passed by the caller.
     */
    void writeParameter(NativeObject parameter, BufferAccessor dest, int destOffset, boolean isNative);


    /**
     * Pointer.accept calls this instead of writeParameter.
     */
    void writeProcessed(Pointer ptr, BufferAccessor dest, int destOffset, boolean isNative);
}
