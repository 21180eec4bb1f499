package com.jniwrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * A data type encapsulating a structure type (<code>struct</code> in C/C++).
 * <p>
 * Members are set with <code>setMembers</code>. Consecutive bit fields are packed into
 * byte arrays, and member offsets follow the packing and the alignment rules of the platform.
 */
public class Structure extends Parameter implements AlignmentAwareParameter, CompositeParameter
{
    /**
     * Expanded layout: each run of consecutive BitFields is replaced here by one UInt8 array that
     * stores the run. The offsets array is indexed in step with this list, not with parameters.
     */
    private List members = new ArrayList();
    /**
     * The declared members exactly as passed to setMembers. The array itself is kept, not copied.
     */
    private Parameter[] parameters;
    private int size;
    private int alignment = 1;
    private int[] offsets;
    private short packing;
    /**
     * Cached lazily by setMembers on the first bit-field run.
     */
    private static Class uInt8Class;

    public Structure()
    {
        this((byte)0);
    }

    /**
     * Packing starts at the platform default and is replaced by every setMembers call.
     */
    public Structure(byte dummy)
    {
        super(NullBuffer.getInstance(), 0);
        packing = PlatformContext.getDefaultStructureAlignment();
    }

    /**
     * Copies bytes from the another structure. The supplied structure should have
     * the same structure as this one including number of fields
     * and their lengths.
     *
     * @param structure the structure to copy bytes from
     * @throws java.lang.IllegalArgumentException if the supplied structure's class differs from the current one.
     * @throws java.lang.NullPointerException     if the supplied structure is <code>null</code>
     */
    public final void copyFrom(Structure structure)
    {
        if (structure == null)
        {
            throw new NullPointerException("Specified structure is null");
        }

        // An exact class match is required, so a subclass instance is rejected even if its layout
        // matches.
        if (!getClass().equals(structure.getClass()))
        {
            throw new IllegalArgumentException("Specified structure is not the same");
        }

        // Only the source is checked here. Its bytes are then written over this structure starting
        // at byte 0.
        structure.checkInitialized();

        byte[] bytes = Parameter.toBytes(structure);
        writeToBytes(bytes, 0);
    }

    /**
     * Sets structure members
     *
     * @param members structure members
     * @param packing the number of bytes to pack fields
     */
    public final void setMembers(Parameter[] members, short packing)
    {
        // Rebuilding starts from scratch, so calling setMembers again fully replaces the previous
        // layout.
        this.parameters = members;
        this.packing = packing;
        this.members.clear();
        for (int i = 0; i < members.length; i++)
        {
            Parameter member = members[i];
            // Consecutive BitFields are packed into one shared byte array. For example, fields of
            // 3, 5 and 4 bits start at bits 0, 3 and 8 and need 2 bytes.
            if (member instanceof BitField)
            {
                List fields = new ArrayList();
                int offset = 0;
                int totalSize = 0;
                while (member instanceof BitField)
                {
                    BitField bf = (BitField)member;
                    int bits = bf.getBitSize();
                    // Each field receives its starting bit within the current run.
                    bf.setLength(offset);
                    offset += bits;
                    totalSize += bits;
                    fields.add(member);

                    // Bits are rounded up to whole bytes: 13 bits need 2 bytes.
                    int size = totalSize / 8 + (totalSize % 8 > 0 ? 1 : 0);
                    // A run closes once it fills 4 bytes, at the last member, or when the next
                    // member is not a BitField. A BitField that follows a full run starts a new
                    // run.
                    if ((size == 4) || (i == members.length - 1) || !(members[i + 1] instanceof BitField))
                    {
                        if (PlatformContext.isWindows())
                        {
                            // On Windows the run is rounded up to an even byte count: 3 becomes 4,
                            // 1 becomes 2.
                            size += size % 2;
                        }

                        // A short run at the end of the structure is also rounded up to even on
                        // every platform.
                        if ((size < 4) && (i == members.length - 1))
                        {
                            size += size % 2;
                        }
                        member = new PrimitiveArray(uInt8Class == null ? (uInt8Class = loadClass("com.jniwrapper.UInt8")) : uInt8Class,
                                                    size);
                        for (int j = 0, fieldsNum = fields.size(); j < fieldsNum; j++)
                        {
                            BitField field = (BitField)fields.get(j);
                            field.setStorage((PrimitiveArray)member);
                        }
                        break;
                    }
                    else
                    {
                        // Advances the outer index, so the outer loop does not visit bit fields
                        // already taken into this run.
                        member = members[++i];
                    }
                }
            }
            // Ordinary members are added as they are; a bit-field run is added as its storage
            // array.
            this.members.add(member);
        }

        //Initialize members
        getLength();
    }

    /**
     * Sets structure members
     *
     * @param members structure members
     */
    public final void setMembers(Parameter[] members)
    {
        setMembers(members, PlatformContext.getDefaultStructureAlignment());
    }

    /**
     * During layout, getSize is read as an alignment. Here it returns the computed structure
     * alignment, not the byte size.
     */
    public int getSize()
    {
        return alignment;
    }

    /**
     * Computes alignment, member offsets and total native size from the expanded member list.
     */
    private void getLength()
    {
        alignment = 0;
        size = 0;
        final int count = members.size();
        if (count == 0)
        {
            // With no members, size and alignment stay 0 and offsets keeps its previous array.
            return;
        }

        for (int i = 0; i < count; i++)
        {
            Parameter member = (Parameter) members.get(i);
            int memberAlignment = member.getSize();
            alignment = Math.max(alignment, memberAlignment);
        }
        // Packing caps the alignment: members aligned to 8 with packing 4 give alignment 4.
        alignment = Math.min(packing, alignment);

        offsets = new int[count];

        // need additional alignment for 64-bit types
        boolean hasSpecialLinuxRules = (PlatformContext.isLinux() || PlatformContext.isMacOs())
                && PlatformContext.isIntel64();

        // Under this rule, members wider than 4 bytes start on a multiple of 8 and the total size
        // is rounded to 8.
        boolean align8byteTo4bytes = hasSpecialLinuxRules && (alignment >= 8);
        boolean has8ByteAlignment = alignment == 8;
        // Applies only when alignment is exactly 8, outside Windows, and when the Linux/macOS
        // 64-bit rule is off.
        boolean limitAlignmentTo4 = has8ByteAlignment && !PlatformContext.isWindows() && !align8byteTo4bytes;

        for (int i = 0; i < count; i++)
        {
            Parameter member = (Parameter) members.get(i);
            int memberAlignment = Math.min(member.getSize(), alignment);

            // apply limitations for 8 byte alignment
            if ((memberAlignment > 4) && limitAlignmentTo4)
            {
                memberAlignment = 4;
            }

            //Calculate member native size
            int nativeSize = member.getNativeSize();

            //Align 8-bytes values
            if (align8byteTo4bytes && (nativeSize > 4) && (size % 8 != 0))
            {
                // For example, size 12 gives offset 16.
                offsets[i] = size + (8 - size % 8);
            }
            else
            {
                //Align start offset
                offsets[i] = alignTo(size, memberAlignment);
            }

            //If the current field starts a packing unit and the following field
            //does not fit into the rest of it, the current field takes the whole unit
            if ((offsets[i] % packing == 0) && (i + 1 < count) && (nativeSize < packing))
            {
                Parameter nextMember = (Parameter) members.get(i + 1);
                //Determine next member alignment
                int nextMemberAlignment = nextMember.getNativeSize();
                // An alignment-aware next member reports its own alignment instead of its native
                // size.
                if (nextMember instanceof AlignmentAwareParameter)
                {
                    nextMemberAlignment = ((AlignmentAwareParameter)nextMember).getAlignment();
                }

                // Example with packing 4: a 2-byte member at offset 0 followed by a member that
                // needs 4 bytes gives 2 + 4 > 4, so the current member occupies all 4 bytes.
                if ((nativeSize + nextMemberAlignment > packing)
                        && ((nextMember.getSize() <= 4) || !limitAlignmentTo4))
                {
                    size = offsets[i] + packing;
                    continue;
                }
            }

            size = offsets[i] + nativeSize;
        }
        // Trailing padding: size 10 with alignment 4 becomes 12.
        size = alignTo(size, align8byteTo4bytes ? 8 : alignment);
    }

    private static int alignTo(int offset, int alignment)
    {
        // Rounds up to a multiple of alignment, which must be positive: (10, 4) gives 12 and (12,
        // 4) stays 12.
        return ((offset + alignment - 1) / alignment) * alignment;
    }

    /**
     * Always returns 2.
     *
     * @return 2
     */
    public final long getAddress()
    {
        return 2;
    }

    /**
     * Returns size (in bytes) of this parameter as it will be stored in the native memory.
     *
     * @return size of this parameter
     */
    public final int getNativeSize()
    {
        return size;
    }

    /**
     * Returns a copy of this structure object.
     *
     * @return clone of this structure
     */
    public Object clone()
    {
        // Each declared member is cloned, the layout is rebuilt with the same packing, and then
        // this structure's bytes are copied over.
        Structure result = new Structure((byte)0);
        Parameter[] arr = new Parameter[parameters.length];
        for (int i = 0; i < arr.length; i++)
        {
            arr[i] = (Parameter)parameters[i].clone();
        }
        result.setMembers(arr, packing);
        result.writeToBytes(Parameter.toBytes(this), 0);
        return result;
    }

    public final Parameter[] getMembers()
    {
        return parameters;
    }

    public final Parameter getMember(int i)
    {
        checkInitialized();
        // Indexes the declared members, so a bit field is returned as its BitField rather than its
        // storage array.
        return parameters[i];
    }

    public void setBuffer(DataBuffer buffer, int offset, boolean reset)
    {
        checkInitialized();
        super.setBuffer(buffer, offset, reset);
        for (int i = 0; i < members.size(); i++)
        {
            Parameter parameter = (Parameter)members.get(i);
            // Every stored member is placed at the structure offset plus its computed offset.
            parameter.setBuffer(buffer, offset + offsets[i], reset);
        }
    }

    public void perform(IOPerformer performer, DataBuffer buffer, int offset, boolean reset, boolean syncValues)
    {
        checkInitialized();
        for (int i = 0; i < members.size(); i++)
        {
            Parameter parameter = (Parameter)members.get(i);
            parameter.perform(performer, buffer, offset + offsets[i], reset, syncValues);
        }
    }

    public void readFromBuffer(DataBuffer buffer, int offset, boolean updateOnly)
    {
        checkInitialized();
        for (int i = 0; i < members.size(); i++)
        {
            Parameter parameter = (Parameter)members.get(i);
            parameter.readFromBuffer(buffer, offset + offsets[i], updateOnly);
        }
    }

    public void writeToBuffer(DataBuffer buffer, int offset, boolean updateOnly)
    {
        checkInitialized();
        for (int i = 0; i < members.size(); i++)
        {
            Parameter parameter = (Parameter)members.get(i);
            parameter.writeToBuffer(buffer, offset + offsets[i], updateOnly);
        }
    }

    public void readOutput(DataBuffer buffer, int offset, boolean fromCallback)
    {
        checkInitialized();
        byte[] bytes = Parameter.toBytes(this);
        // Exactly size bytes are written, including padding.
        buffer.writeByteArray(offset, bytes, 0, size);
    }

    public void writeOutput(DataBuffer buffer, int offset, boolean fromCallback)
    {
        checkInitialized();
        byte[] bytes = buffer.readByteArray(offset, size);
        writeToBytes(bytes, 0);
    }

    private void checkInitialized()
    {
        // Parameters stays null until setMembers has run, so every member access is guarded by
        // this check.
        if (parameters == null)
        {
            throw new JNIWrapperException("The structure "+getClass().getName()+" has not " +
                    "been initialized.");
        }
    }

    /**
     * First, compares a given object and this structure with regard of their class.
     * If their classes are equal, compares all the underlying structure fields.
     *
     * @param obj object to compare with this structure
     * @return true if objects are equal, false otherwise
     */
    public boolean equals(Object obj)
    {
        // Only objects of the exact same class are compared member by member; all others fall back
        // to Parameter equality.
        if (obj instanceof Structure && getClass().equals(obj.getClass()))
        {
            this.checkInitialized();
            ((Structure)obj).checkInitialized();
            if (parameters.length != ((Structure)obj).parameters.length)
            {
                return false;
            }
            for (int i = 0; i < parameters.length; i++)
            {
                if (!parameters[i].equals(((Structure)obj).getMember(i)))
                {
                    return false;
                }
            }
            return true;
        }
        else
        {
            return super.equals(obj);
        }
    }

    /**
     * Returns structure alignment.
     * Size of the first field is used as an alignment size.
     *
     * @return structure alignment. Returns 0 if
     * structure contains 0 fields.
     */
    public final int getAlignment()
    {
        if (parameters.length == 0)
        {
            return 0;
        }

        // Only the first declared member decides the result; with no members it is 0.
        Parameter member = parameters[0];
        if (member instanceof AlignmentAwareParameter)
        {
            return ((AlignmentAwareParameter)member).getAlignment();
        }
        else
        {
            return member.getNativeSize();
        }
    }

    private static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            // A missing class surfaces as an Error, not a checked exception.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
