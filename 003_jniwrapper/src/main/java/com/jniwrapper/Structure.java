/*
 * Lays out a C-style structure from its member parameters and moves its bytes member by member.
 * layout replaces each run of consecutive bit fields with one unsigned-byte array they share.
 * calculateLayout then gives every resulting element an offset and sets the total size and
 * alignment from the packing and platform rules. Reads, writes and pointer operations walk the
 * elements, each at the structure offset plus its own offset. Members must be set before any of
 * these calls, or a StructureException is thrown; clone and copyFrom go through the serialized
 * bytes of the source.
 */
package com.jniwrapper;

import java.util.ArrayList;
import java.util.List;

public class Structure extends Parameter implements Sized, Aggregate
{
    /**
     * Laid-out parts, parallel to offsets; each bit-field run appears here as one array, unlike
     * members, which keeps the parameters as given.
     */
    private List elements = new ArrayList();
    private Parameter[] members;

    private int size;
    private int alignment = 1;
    private int[] offsets;
    private short packing = PlatformContext.getStructureAlignment();

    protected Structure()
    {
        super(new AbstractMemoryAccessor(), 0);
    }

    public Structure(Parameter[] members)
    {
        this();
        setMembers(members);
    }

    public final void copyFrom(Structure value)
    {
        if (value == null) {
            throw new NullPointerException("Specified structure is null");
        }
        // Requires the exact same class, not a subclass; the source is serialized and its bytes
        // are read into this structure.
        if (!getClass().equals(value.getClass())) {
            throw new IllegalArgumentException("Specified structure is not the same");
        }
        value.checkInitialized();
        readFrom(Parameter.toBytes(value), 0);
    }

    /**
     * Sets the members and packing. Consecutive bit fields are merged into
     * a single byte array that holds their bits.
     */
    protected final void layout(Parameter[] members, short packing)
    {
        this.members = members;
        this.packing = packing;
        elements.clear();
        for (int i = 0; i < members.length; i++)
        {
            Parameter member = members[i];
            if (member instanceof BitField)
            {
                List bitFields = new ArrayList();
                int bitOffset = 0;
                int totalBits = 0;
                // Consumes the run: each field gets the bit offset where the previous ones end,
                // and the run closes once it needs 4 bytes or the next member is not a bit field.
                // For fields of 3, 5 and 9 bits followed by an Int32, the offsets are 0, 3 and 8;
                // the 17 bits need 3 bytes, which Windows rounds up to 4. Later bit fields start a
                // new run at bit offset 0.
                while (member instanceof BitField)
                {
                    BitField bf = (BitField) member;
                    int bitSize = bf.getBitSize();
                    bf.setBitOffset(bitOffset);
                    bitOffset += bitSize;
                    totalBits += bitSize;
                    bitFields.add(member);
                    int byteSize = totalBits / 8 + ((totalBits % 8 > 0) ? 1 : 0);
                    if (byteSize == 4 || i == members.length - 1 || !(members[i + 1] instanceof BitField))
                    {
                        if (PlatformContext.isWindows())
                        {
                            byteSize += (byteSize % 2);
                        }
                        // When the run ends the structure with fewer than 4 bytes, the count is
                        // rounded up to an even number: 3 becomes 4 and 1 becomes 2.
                        if (byteSize < 4 && i == members.length - 1)
                        {
                            byteSize += (byteSize % 2);
                        }
                        member = new ArrayParameter(UnsignedByte.class, byteSize);
                        for (int j = 0; j < bitFields.size(); j++)
                        {
                            ((BitField) bitFields.get(j)).setMemory(((ArrayParameter) member));
                        }
                        break;
                    }
                    // Advances the outer index too, so after the break the outer loop resumes past
                    // the last bit field of the run.
                    member = members[++i];
                }
            }
            elements.add(member);
        }
        calculateLayout();
    }

    protected final void setMembers(Parameter[] members)
    {
        layout(members, PlatformContext.getStructureAlignment());
    }

    public final int getAlignment()
    {
        return alignment;
    }

    /**
     * Computes the alignment, the offset of every element and the total size.
     */
    private void calculateLayout()
    {
        alignment = 0;
        size = 0;
        int count = elements.size();
        if (count == 0)
        {
            return;
        }
        for (int i = 0; i < count; i++)
        {
            Parameter member = (Parameter) elements.get(i);
            int align = member.getAlignment();
            alignment = Math.max(alignment, align);
        }
        // Takes the largest element alignment, capped by packing; for example, alignments 2 and 8
        // with packing 4 give 4.
        alignment = Math.min(packing, alignment);
        offsets = new int[count];
        boolean linuxx64 = (PlatformContext.isLinux() || PlatformContext.isMac()) && PlatformContext.isX64();
        // On Linux or Mac x64 with an alignment of at least 4, members over 4 bytes start on
        // 8-byte boundaries and the size is rounded up to 8; for example, an 8-byte member after
        // 12 bytes goes to offset 16. On other non-Windows platforms, an alignment of 8 is capped
        // at 4 per member.
        boolean forceAlign8 = alignment >= 4 && linuxx64;
        boolean limitAlign4 = alignment == 8 && !PlatformContext.isWindows() && !forceAlign8;
        for (int i = 0; i < count; i++)
        {
            Parameter member = (Parameter) elements.get(i);
            int align = Math.min(member.getAlignment(), alignment);
            if (align > 4 && limitAlign4)
            {
                align = 4;
            }
            int memberSize = member.getSize();
            if (forceAlign8 && memberSize > 4 && (size % 8 != 0))
            {
                offsets[i] = size + (8 - (size % 8));
            }
            else
            {
                offsets[i] = alignTo(size, align);
            }
            // A member that starts on a packing boundary, is smaller than packing and would
            // overflow that unit together with the next element's unit size takes the whole unit.
            // With packing 4, a 2-byte member at 0 followed by a 4-byte one sets size to 4, so the
            // next element starts at 4 or later.
            if (offsets[i] % packing == 0 && i + 1 < count && memberSize < packing)
            {
                Parameter nextElement = (Parameter) elements.get(i + 1);
                int nextElementSize = nextElement.getSize();
                if (nextElement instanceof Sized)
                {
                    nextElementSize = ((Sized) nextElement).getUnitSize();
                }
                if (memberSize + nextElementSize > packing && !(nextElement.getAlignment() > 4 && limitAlign4))
                {
                    size = offsets[i] + packing;
                    continue;
                }
            }
            size = offsets[i] + memberSize;
        }
        // Example with packing 8 and no forced alignment: elements of size 2 and 4, aligned to 2
        // and 4, get offsets 0 and 4 and a size of 8.
        size = alignTo(size, forceAlign8 ? 8 : alignment);
    }

    /**
     * Rounds offset up to a multiple of alignment: alignTo(5, 4) is 8, and alignTo(8, 4) stays 8;
     * alignment must be positive.
     */
    private static int alignTo(int offset, int alignment)
    {
        return ((offset + alignment - 1) / alignment) * alignment;
    }

    final long getNativeSize()
    {
        return 2;
    }

    public final int getSize()
    {
        return size;
    }

    /**
     * Deep copy: each member is cloned and laid out with this structure's packing, then the copy
     * is filled with this structure's bytes.
     */
    public Object clone()
    {
        Structure copy = new Structure();
        Parameter[] membersCopy = new Parameter[members.length];
        for (int i = 0; i < membersCopy.length; i++)
        {
            membersCopy[i] = (Parameter) members[i].clone();
        }
        copy.layout(membersCopy, packing);
        copy.readFrom(Parameter.toBytes(this), 0);
        return copy;
    }

    public final Parameter[] getMembers()
    {
        return members;
    }

    protected final void writeDelegate(MemoryAccessor bb, int offset, boolean byRef)
    {
        checkInitialized();
        super.writeDelegate(bb, offset, byRef);
        for (int i = 0, n = elements.size(); i < n; i++)
        {
            Parameter element = (Parameter) elements.get(i);
            element.writeDelegate(bb, offset + offsets[i], byRef);
        }
    }

    protected final void invokeOperation(PointerOperation mode, MemoryAccessor bb, int offset, boolean updateSpace, boolean objectMode)
    {
        checkInitialized();
        for (int i = 0, n = elements.size(); i < n; i++)
        {
            Parameter element = (Parameter) elements.get(i);
            element.invokeOperation(mode, bb, offset + offsets[i], updateSpace, objectMode);
        }
    }

    public final void writeValue(MemoryAccessor bb, int offset, boolean objectMode)
    {
        checkInitialized();
        for (int i = 0, n = elements.size(); i < n; i++)
        {
            Parameter element = (Parameter) elements.get(i);
            element.writeValue(bb, offset + offsets[i], objectMode);
        }
    }

    public final void readValue(MemoryAccessor bb, int offset, boolean objectMode)
    {
        checkInitialized();
        for (int i = 0, n = elements.size(); i < n; i++)
        {
            Parameter element = (Parameter) elements.get(i);
            element.readValue(bb, offset + offsets[i], objectMode);
        }
    }

    /**
     * Copies size bytes of this structure's serialized form into bb at offset as one block;
     * writeIndirect reads the same count back and loads them.
     */
    public final void readIndirect(MemoryAccessor bb, int offset, boolean objectMode)
    {
        checkInitialized();
        byte[] bytes = Parameter.toBytes(this);
        bb.writeByteArray(offset, bytes, 0, size);
    }

    public final void writeIndirect(MemoryAccessor bb, int offset, boolean objectMode)
    {
        checkInitialized();
        byte[] bytes = bb.readByteArray(offset, size);
        readFrom(bytes, 0);
    }

    private void checkInitialized()
    {
        if (members == null)
        {
            throw new StructureException("The structure " + getClass().getName() + " has not been initialized.");
        }
    }

    public boolean equals(Object value)
    {
        if (!(value instanceof Structure))
        {
            return super.equals(value);
        }
        if (!getClass().equals(value.getClass()))
        {
            return super.equals(value);
        }
        checkInitialized();
        ((Structure) value).checkInitialized();
        // Compares the members as given, pairwise, using their own equals.
        for (int i = 0; i < members.length; i++)
        {
            Parameter thisParam = members[i];
            Parameter sParam = ((Structure) value).getMembers()[i];
            if (!thisParam.equals(sParam))
            {
                return false;
            }
        }
        return true;
    }


    /**
     * Returns the first member's unit size, recursing through nested Sized members, or 0 when
     * there are no members; calculateLayout uses it as the next element's size in its packing
     * check.
     */
    public final int getUnitSize()
    {
        if (members.length == 0)
        {
            return 0;
        }

        Parameter par = members[0];
        if (par instanceof Sized)
        {
            return ((Sized) par).getUnitSize();
        }
        return par.getSize();
    }
}
