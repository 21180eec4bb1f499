package com.jniwrapper;

import com.teamdev.filewatch.BitAccessor;

/**
 * This class represents a bit field in structure and should not be used separately.
 */
public class BitField extends ValueWrapper implements LongValue
{
    /**
     * Shared with neighbouring bit fields; setMemory assigns it and clone does not copy it.
     */
    private ArrayValue memory;
    /**
     * Counted from the least significant bit. On Ppc and Sparc it is mirrored before use.
     */
    private int bitOffset; // this offset is specified from the right size of the memory block
    private int bitWidth = 1;

    /**
     * Copy constructor. Does not copy the <code>memory</code>!
     *
     * @param sample BitField to copy from
     */
    private BitField(BitField sample)
    {
        this(sample.bitWidth);
        this.bitOffset = sample.bitOffset;
    }

    /**
     * Creates a bit field with the specified bit width.
     *
     * @param bitWidth bit with of the value
     */
    public BitField(int bitWidth)
    {
        super(new NativePointer());
        this.bitWidth = bitWidth;
    }

    /**
     * This is FOR INTERNAL USE ONLY
     * @param bitOffset
     */
    final void setBitOffset(int bitOffset)
    {
        this.bitOffset = bitOffset;
    }

    /**
     * Returns the bit with of this value.
     *
     * @return bit width of this value
     */
    public final int getBitWidth()
    {
        return bitWidth;
    }

    /**
     * Builds the value little-endian. On Ppc and Sparc the bytes are reversed first, so {0x01,
     * 0x02} gives 0x0201 elsewhere and 0x0102 there.
     */
    private static long bytesToLong(byte[] bytes)
    {
        byte[] bytes2 = bytes;
        if (PlatformContext.isPpc() || PlatformContext.isSparc() || PlatformContext.isSparcV9()) {
            bytes2 = new byte[bytes.length];
            for (int i = 0; i < bytes2.length; i++) {
                bytes2[i] = bytes[bytes.length - i - 1];
            }
        }
        long value = 0;
        for (int i = 0; i < bytes2.length; i++) {
            value += (((long) bytes2[i]) & 0xFF) << (8 * i);
        }
        return value;
    }

    /**
     * Returns the value of this parameter
     *
     * @return the value of this parameter
     */
    public final long getValue()
    {
        byte[] bytes = NativeObject.toBytes(memory);
        BitAccessor accessor = new BitAccessor(bytesToLong(bytes));
        int bitOffset;
        if (PlatformContext.isPpc() || PlatformContext.isSparc() || PlatformContext.isSparcV9()) {
            // Mirrors the offset for big-endian storage. Example: 4 bytes, bitOffset 3, width 5
            // gives 32 - 3 - 5 = 24.
            bitOffset = bytes.length * 8 - this.bitOffset - bitWidth;
        } else {
            bitOffset = this.bitOffset;
        }
        // The second argument is the last bit index, bitOffset + bitWidth - 1.
        return accessor.getBits(bitOffset, bitOffset + bitWidth - 1);
    }

    /**
     * Replaces the current value by specified value.
     *
     * @param value new value
     */
    public final void setValue(long value)
    {
        byte[] bytes = NativeObject.toBytes(memory);
        BitAccessor accessor = new BitAccessor(bytesToLong(bytes));
        int bitOffset;
        if (PlatformContext.isPpc() || PlatformContext.isSparc() || PlatformContext.isSparcV9()) {
            bitOffset = bytes.length * 8 - this.bitOffset - bitWidth;
        } else {
            bitOffset = this.bitOffset;
        }
        // Works on the whole shared block, so bits of other fields are kept.
        accessor.setBits(bitOffset, bitOffset + bitWidth - 1, value);
        long newValue = accessor.getValue();
        ByteValue[] vals = new ByteValue[bytes.length];
        // Splits the value into bytes, lowest first. The reversal below matches bytesToLong on Ppc
        // and Sparc.
        for(int i = 0; i < vals.length; i++) {
            vals[i] = new ByteValue((byte) newValue);
            newValue >>= 8;
        }
        if (PlatformContext.isPpc() || PlatformContext.isSparc() || PlatformContext.isSparcV9()) {
            ByteValue[] vals2 = new ByteValue[bytes.length];
            for (int i = 0; i < vals2.length; i++) {
                vals2[i] = vals[vals.length - i - 1];
            }
            vals = vals2;
        }
        // Every byte is written back, including those that did not change.
        for(int i = 0; i < vals.length; i++) {
            memory.setElement(i, vals[i]);
        }
    }

    /**
     * Shared memory between this bit field and other member fields.
     *
     * @return shared memory between this bit field and other member fields
     */
    final ArrayValue getMemory()
    {
        return memory;
    }

    final void setMemory(ArrayValue memory)
    {
        this.memory = memory;
    }

    public boolean equals(Object o1)
    {
        if(o1 instanceof BitField) {
            // Compares values only; width and offset are ignored.
            return getValue() == ((BitField) o1).getValue();
        } else {
            return false;
        }
    }

    public String toString()
    {
        return new EightByteBlock(getValue()).toString();
    }

    public Object clone()
    {
        // The clone has no memory until setMemory is called.
        return new BitField(this);
    }

}
