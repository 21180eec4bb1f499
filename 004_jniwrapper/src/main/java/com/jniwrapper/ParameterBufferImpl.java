/*
 * A data buffer backed by a NativeMemory block registered with NativeResourceCollector, exposing
 * that block's address and size. resize reallocates the block and rebuilds the ByteBuffer view in
 * native byte order.
 */
package com.jniwrapper;

import java.nio.ByteOrder;

public class ParameterBufferImpl extends ByteBufferDataBuffer implements MemoryBuffer
{
   private NativeMemory block = new NativeMemory();

   private ParameterBufferImpl()
   {
       super();
       NativeResourceCollector.getInstance().register(this, block);
   }

   public final long getAddress()
   {
       return block.getAddress();
   }

    public final int getSize()
    {
        return block.getSize();
    }

    public final void resize(int newSize)
    {
        block.reallocate(newSize);
        // The address and size are read again after reallocate, so the view always matches the
        // current block.
        setBuffer(MemoryManager.createBuffer(block.getAddress(), block.getSize()).order(ByteOrder.nativeOrder()));
    }
   
}
