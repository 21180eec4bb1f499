/*
 * Lays out a native structure from an ordered member array. setMembersPacked groups consecutive
 * bit fields into byte-array holders, then calculateLayout gives each entry an offset and the
 * structure a total size under the packing limit and platform rules. The member array, the
 * holder-grouped memberList and the offsets array stay in step, and every buffer operation walks
 * memberList with offsets. The buffer and comparison methods first call ensureInitialized, which
 * fails until members are set.
 */
package com.jniwrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is a generic parameter holder used to describe the structure data
 * structure.
 */

public class Structure extends NativeObject implements SizeProvider, Marker
{
    final long getFlags()
    {
        return 2L;
    }

    /**
     * Constructs an unassigned structure
     */
    protected Structure()
    {
        super(NullParameter.getInstance(), 0);
    }

    /**
     * Constructs a structure with the specified list of members
     * 
     * @param aMembers
     *            structure members
     */
    public Structure(final NativeObject[] aMembers)
    {
        this();
        setMembers(aMembers);
    }

    /**
     * Initializes this instance with the specified structure data.
     * 
     * @param aStructure
     *            the structure to copy structure data from.
     *            <p>
     *            Specified structure must be of the same class as this
     *            structure and should be already initialized by calling proper
     *            setMemebers().
     *            </p>
     */
    public final void copyFrom(final Structure aStructure)
    {
        if (aStructure == null)
        {
            throw new NullPointerException("Specified structure is null");
        }
        // Only an exact class match is accepted, because the bytes are copied as they are and need
        // identical layouts.
        if (!getClass().equals(aStructure.getClass()))
        {
            throw new IllegalArgumentException("Specified structure is not the same");
        }
        aStructure.ensureInitialized();
        // The source is serialized to bytes, and those bytes are read into this structure from
        // position 0.
        readBytes(NativeObject.toBytes(aStructure), 0);
    }

    protected final void setMembersPacked(final NativeObject[] aMembers, final short pack)
    {
        members = aMembers;

        packing = pack;

        memberList.clear();

        for (int i = 0; i < members.length; i++)
        {
            NativeObject member = members[i];

            // Consecutive bit fields share one holder. Each field gets its bit offset inside the
            // holder, counted from 0 for the first field of the run.
            if (member instanceof BitField)
            {
                // group bit fields into bit field holder aka ArrayValue

                List bitFields = new ArrayList();

                int bitsTotal = 0;
                int offset = 0;
                while (member instanceof BitField)
                {
                    BitField bitField = (BitField)member;

                    int width = bitField.getBitWidth();
                    bitField.setBitOffset(offset);
                    offset += width;
                    bitsTotal += width;

                    bitFields.add(bitField);

                    // Bytes needed, rounded up: 12 bits give 1 + 1 = 2 bytes, and 17 bits give 3.
                    int holderSize = bitsTotal / 8 + (bitsTotal % 8 > 0 ? 1 : 0);
                    // The run goes on while the holder is under 4 bytes and the next member is
                    // also a bit field; reaching 4 bytes (25 to 32 bits) closes the run.
                    if (holderSize != 4 && // end of UNSIGNED INT (" :32")
                        i != members.length - 1 && // not the last member
                        members[i + 1] instanceof BitField)
                    {
                        member = members[++i];
                        continue;
                    }
                    else
                    {
                        if (PlatformContext.isWindows())
                        {
                            // Rounds an odd size up to even, so 3 bytes become 4 on Windows.
                            holderSize += holderSize % 2;
                        }
                        // For a final run under 4 bytes an odd size is also rounded up, so 1 byte
                        // becomes 2 on any platform.
                        if (holderSize < 4 && i == members.length - 1)
                        {
                            holderSize += holderSize % 2;
                        }

                        // The holder is an array of ByteValue, holderSize long, and it replaces
                        // the whole run in memberList.
                        member = new ArrayValue(
                                byteValueClass == null ? (byteValueClass = loadClass("com.jniwrapper.ByteValue")) : byteValueClass, holderSize);
                    }

                    for (int j = 0; j < bitFields.size(); j++)
                    {
                        BitField bitField1 = (BitField)bitFields.get(j);

                        bitField1.setMemory((ArrayValue)member);
                    }

                    break;
                }
            }

            // A member that is not a bit field enters memberList unchanged; i has already moved
            // past any bit fields the run consumed.
            memberList.add(member);
        }

        calculateLayout();
    }

    protected final void setMembers(final NativeObject[] aMembers)
    {
        setMembersPacked(aMembers, PlatformContext.getDefaultStructureAlignment());
    }

    /**
     * Returns the structure's alignment, not its byte size.
     */
    public final int getSize2()
    {
        return alignment;
    }

    private void calculateLayout()
    {
        // An empty member list leaves alignment and size at 0 and keeps the previous offsets.
        alignment = 0;
        size = 0;
        int count = memberList.size();
        if (count == 0)
        {
            return;
        }

        for (int i = 0; i < count; i++)
        {
            NativeObject member = (NativeObject)memberList.get(i);
            int memberAlignment = member.getSize2();
            // Alignment is the largest member alignment, capped by packing; members of alignment 2
            // and 8 with packing 4 give 4.
            alignment = Math.max(alignment, memberAlignment);
        }
        alignment = Math.min(packing, alignment);
        offsets = new int[count];

        // On 64-bit Linux or macOS with an alignment of at least 4, members over 4 bytes start on
        // 8-byte boundaries. Otherwise, outside Windows, an alignment of 8 caps each member's
        // alignment at 4.
        boolean shouldAlignLongsAt8BytesBoundary = (PlatformContext.isLinux() || PlatformContext.isMac()) && PlatformContext.isX64();
        boolean shouldAlignPointersAt8BytesBoundary = alignment >= 4 && shouldAlignLongsAt8BytesBoundary;
        boolean alignmentLimitedTo4Bytes = alignment == 8 && !PlatformContext.isWindows() && !shouldAlignPointersAt8BytesBoundary;

        for (int i = 0; i < count; i++)
        {
            NativeObject member = (NativeObject)memberList.get(i);
            int memberAlignment = Math.min(member.getSize2(), alignment);

            if (memberAlignment > 4 && alignmentLimitedTo4Bytes)
            {
                memberAlignment = 4;
            }

            int memberSize = member.size();

            // Moves to the next multiple of 8; at size 12, an 8-byte member goes to offset 16.
            if (shouldAlignPointersAt8BytesBoundary && memberSize > 4 && size % 8 != 0)
            {
                offsets[i] = size + (8 - size % 8);
            }
            else
            {
                // Regular alignment: at size 6 with member alignment 4, the offset is 8.
                offsets[i] = alignTo(size, memberAlignment);
            }

            // A member that sits on a packing boundary, is smaller than packing, and cannot share
            // that packing unit with the next member takes the whole unit. For example, on Windows
            // with packing 8, a 4-byte member at 0 followed by an 8-byte member makes size 8, not
            // 4. This is skipped when alignment is limited to 4 bytes and the next member's
            // alignment exceeds 4.
            if (offsets[i] % packing == 0 && (i + 1) < count &&
                memberSize < packing)
            {
                NativeObject nextMember = (NativeObject)memberList.get(i + 1);
                int nextMemberSize = nextMember.size();
                if (nextMember instanceof SizeProvider)
                {
                    // A SizeProvider next member counts with getSize; for a structure that is the
                    // size of its first member.
                    nextMemberSize = ((SizeProvider)nextMember).getSize();
                }

                if (memberSize + nextMemberSize > packing &&
                    (nextMember.getSize2() <= 4 || !alignmentLimitedTo4Bytes))
                {
                    size = offsets[i] + packing;
                    continue;
                }
            }
            size = offsets[i] + memberSize;

        }

        // Pads the end to 8 on 64-bit Linux or macOS with alignment 4 or more, and otherwise to
        // the structure alignment; size 13 with alignment 4 becomes 16.
        size = alignTo(size, shouldAlignPointersAt8BytesBoundary ? 8 : alignment);
    }

    private static int alignTo(int val, int align)
    {
        // Rounds val up to a multiple of align: alignTo(5, 4) is 8, and alignTo(8, 4) stays 8. An
        // align of 0 would divide by zero.
        return ((val + align - 1) / align) * align;
    }

    public final int size()
    {
        return size;
    }

    public Object clone()
    {
        // The copy is a plain Structure built from cloned members with the same packing, then
        // filled with this structure's bytes.
        Structure copy = new Structure();
        NativeObject[] copyMembers = new NativeObject[members.length];
        for (int i = 0; i < copyMembers.length; i++)
        {
            copyMembers[i] = (NativeObject)members[i].clone();
        }
        copy.setMembersPacked(copyMembers, packing);
        copy.readBytes(NativeObject.toBytes(this), 0);

        return copy;
    }

    public final NativeObject[] getMembers()
    {
        return members;
    }

    protected final void assign(final BufferAccessor aBuffer, final int anOffset, final boolean aForce)
    {
        ensureInitialized();
        // After the structure itself, each member is assigned the same buffer at the structure
        // offset plus its own offset, for example 16 + 4 = 20.
        super.assign(aBuffer, anOffset, aForce);
        for (int i = 0; i < memberList.size(); i++)
        {
            NativeObject member = (NativeObject)memberList.get(i);
            int offset = offsets[i];
            member.assign(aBuffer, anOffset + offset, aForce);
        }
    }

    protected final void accept(final ReferenceVisitor aVisitor, final BufferAccessor aBufferAccessor,
                                final int anOffset, final boolean isInput, final boolean aForceWritingValue)
    {
        ensureInitialized();
        for (int i = 0; i < memberList.size(); i++)
        {
            NativeObject member = (NativeObject)memberList.get(i);
            int offset = offsets[i];
            member.accept(aVisitor, aBufferAccessor, anOffset + offset, isInput, aForceWritingValue);
        }
    }

    public final void writeTo(final BufferAccessor aBuffer, final int aBufferOffset, final boolean aForceWrite)
    {
        ensureInitialized();
        for (int i = 0; i < memberList.size(); i++)
        {
            NativeObject member = (NativeObject)memberList.get(i);
            int offset = offsets[i];
            member.writeTo(aBuffer, aBufferOffset + offset, aForceWrite);
        }
    }

    public final void readFrom(final BufferAccessor aBuffer, final int aBufferOffset, final boolean aForceWrite)
    {
        ensureInitialized();

        for (int i = 0; i < memberList.size(); i++)
        {
            NativeObject member = (NativeObject)memberList.get(i);
            int offset = offsets[i];
            member.readFrom(aBuffer, aBufferOffset + offset, aForceWrite);
        }
    }

    public final void write(final BufferAccessor aBuffer, final int aBufferOffset, final boolean aForce)
    {
        ensureInitialized();
        byte[] bytes = NativeObject.toBytes(this);
        Structure structure = this;
        // Copies exactly size bytes of this structure's serialized form to the target offset.
        aBuffer.writeByteArrayRange(aBufferOffset, bytes, 0, size);
    }

    public final void read(final BufferAccessor aBuffer, final int aBufferOffset, final boolean aForce)
    {
        ensureInitialized();
        Structure structure = this;
        readBytes(aBuffer.readByteArrayOf(aBufferOffset, size), 0);
    }

    private void ensureInitialized()
    {
        if (members == null)
        {
            throw new RuntimeWrapperException("The structure " + getClass().getName() + " has not been initialized.");
        }
    }

    public boolean equals(final Object anObject)
    {
        if ((anObject instanceof Structure) && getClass().equals(anObject.getClass()))
        {
            ensureInitialized();
            ((Structure)anObject).ensureInitialized();
            // Members are compared pairwise from the original member array, so bit fields are
            // compared one by one rather than as holders.
            for (int i = 0; i < members.length; i++)
            {
                NativeObject memberParameter = members[i];
                Structure structure = (Structure)anObject;
                int index = i;
                Structure s = structure;
                s.ensureInitialized();
                NativeObject objParameter = s.members[index];
                if (!memberParameter.equals(objParameter))
                {
                    return false;
                }
            }
            return true;
        }
        return super.equals(anObject);
    }

    public final int getSize()
    {
        // Reports the first member's size, through getSize for a SizeProvider, and 0 when there
        // are no members; calculateLayout uses it for a nested structure.
        if (members.length == 0)
        {
            return 0;
        }

        NativeObject p = members[0];
        if (p instanceof SizeProvider)
        {
            return ((SizeProvider)p).getSize();
        }
        else
        {
            return p.size();
        }
    }

    /**
     * Holds the member array as given, with each bit field separate. memberList holds the laid-out
     * entries with bit-field runs merged into holders, and offsets is indexed like memberList.
     */
    private NativeObject[] members;

    private List memberList = new ArrayList();

    private int size;

    private int alignment = 1;

    private int[] offsets;

    /**
     * Sets the upper bound on alignment and the unit used by the packing-unit rule in
     * calculateLayout.
     */
    private short packing = PlatformContext.getDefaultStructureAlignment();

    private static Class byteValueClass;

    private static Class loadClass(final String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            NoClassDefFoundError error = new NoClassDefFoundError(e.getMessage());
            throw error;
        }
    }
}
