package com.jniwrapper;

/**
 * A bit field of a structure. The structure lays each run of bit fields out as one byte array, the
 * holder, and gives every field of the run its bit offset in it.
 */
public class StructureType extends Parameter
{
    private final int bitSize;
    private int bitOffset;
    private NativeArray holder;

    public StructureType(int bitSize)
    {
        super(SingletonAccessor.getInstance(), 0);
        this.bitSize = bitSize;
    }

    /**
     * The copy has no holder until its structure lays it out.
     */
    private StructureType(StructureType source)
    {
        this(source.bitSize);
        this.bitOffset = source.bitOffset;
    }

    public final int getBitSize()
    {
        return bitSize;
    }

    final void setBitOffset(int bitOffset)
    {
        this.bitOffset = bitOffset;
    }

    final void setHolder(NativeArray holder)
    {
        this.holder = holder;
    }

    /**
     * Returns the byte array that holds this field's bits.
     */
    final NativeArray getArray()
    {
        return holder;
    }

    public final int getSize()
    {
        return holder != null ? holder.getSize() : (bitSize + 7) / 8;
    }

    public final void write(Buffer buffer, int offset, boolean asLibraryParameter)
    {
        holder.write(buffer, offset, asLibraryParameter);
    }

    public final void read(Buffer buffer, int offset, boolean asLibraryParameter)
    {
        holder.read(buffer, offset, asLibraryParameter);
    }

    public Object clone()
    {
        return new StructureType(this);
    }
}
