/*
 * Maps a native struct: setMembers turns the member list into layout entries, packing each run of
 * consecutive StructureType bit fields into one NativeArray holder, and layout then computes each
 * entry's offset, the total size and the alignment unit. Attach, visit, write and read walk the
 * entries in order and forward to each one at the base offset plus its computed offset, while
 * writeOptional and readOptional move the whole struct as one byte block. Members must be set
 * before use, and checkInitialized guards each operation. The caller's members array is kept for
 * getMembers, equals and clone, separate from the entries that are laid out.
 */
package com.jniwrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * CompositeArgument is a class for mapping native composite structures.
 * Any container has a number of members.
 */
public class CompositeArgument extends Parameter implements Composite
{
    /**
     * Members as the caller gave them; bit fields stay here one by one, even though entries holds
     * their shared holder instead.
     */
    private Parameter[] members;

    /**
     * Layout units in memory order: ordinary members as they are, and one NativeArray per group of
     * consecutive bit fields; offsets is indexed in parallel with this list.
     */
    private List entries = new ArrayList();

    private int size;
    /**
     * Largest member data size, capped at structureAlignment, used as the struct's alignment unit;
     * layout recomputes it, so this starting value only holds before members are set.
     */
    private int dataSize = 1;

    private int[] offsets;

    /**
     * Upper bound on member alignment; starts at the platform value and is replaced by the value
     * passed to setMembers.
     */
    private short structureAlignment = PlatformContext.getStructureAlignment();

    protected CompositeArgument()
    {
        super(SingletonAccessor.getInstance(), 0);
    }

    public CompositeArgument(Parameter[] members) throws CloneNotSupportedException
    {
        this();
        setMembers(members);
    }

    /**
     * Requires the exact same runtime class, so both sides share one layout; bytes are copied
     * through a serialised snapshot of the source rather than member by member.
     */
    public final void copyFrom(CompositeArgument composite)
    {
        if (composite == null)
        {
            throw new NullPointerException("Specified structure is null");
        }

        if (!getClass().equals(composite.getClass()))
        {
            throw new IllegalArgumentException("Specified structure is not the same");
        }

        composite.checkInitialized();
        readBytes(Parameter.toBytes(composite), 0);
    }

    protected final void setMembers(Parameter[] members, short structureAlignment)
            throws CloneNotSupportedException
    {
        this.members = members;
        this.structureAlignment = structureAlignment;
        // Cleared so that calling setMembers again rebuilds the entries from scratch instead of
        // appending to the old layout.
        entries.clear();
        for (int i = 0; i < members.length; i++)
        {
            Parameter entry = members[i];

            if (entry instanceof StructureType)
            {
                // Start of a bit-field run: bit offsets restart at 0 for every group, and the
                // inner loop advances i itself, so the outer loop resumes after the last field of
                // the group.
                List currentGroup = new ArrayList();
                int bits = 0;
                int currentOffset = 0;

                while (entry instanceof StructureType)
                {
                    StructureType bitField = (StructureType) entry;
                    int bitSize = bitField.getBitSize();
                    bitField.setBitOffset(currentOffset);
                    currentOffset += bitSize;

                    bits += bitSize;
                    currentGroup.add(entry);
                    // Rounds the accumulated bits up to whole bytes, e.g. fields of 3 and 6 bits
                    // give 9 bits and a bytesCount of 2.
                    int bytesCount = bits / 8 + (bits % 8 > 0 ? 1 : 0);
                    // The group closes when it has filled exactly 4 bytes, when the member list
                    // ends, or when the next member is not a bit field.
                    if (bytesCount == 4 ||
                            (i == members.length - 1) ||
                            !(members[i + 1] instanceof StructureType))
                    {
                        // An odd count is rounded up to even here, e.g. 3 becomes 4 and 1 becomes
                        // 2.
                        if (PlatformContext.isWindows())
                        {
                            //nearest word alloc
                            bytesCount = bytesCount + bytesCount % 2;
                        }
                        // A short group at the very end of the struct gets the same even rounding
                        // on every platform.
                        if (bytesCount < 4 && i == members.length - 1)
                        {
                            //align next after last structure type
                            bytesCount = bytesCount + bytesCount % 2;
                        }
                        // The holder is a NativeArray of bytesCount ShortValue elements; the
                        // ShortValue class is loaded once and cached in shortValueClass.
                        entry = new com.jniwrapper.NativeArray(
                                shortValueClass == null ?
                                (shortValueClass = loadClass("com.jniwrapper.ShortValue")) :
                                shortValueClass, bytesCount);
                        // Every field of the group gets the same holder, so its bits are read and
                        // written inside that shared storage.
                        for (int j = 0; j < currentGroup.size(); j++)
                        {
                            StructureType structureType = (StructureType) currentGroup.get(j);
                            structureType.setHolder((com.jniwrapper.NativeArray) entry);
                        }
                        break;
                    }

                    i++;
                    entry = members[i];
                }
            }
            // An ordinary member is added as it is; for a group, entry now refers to the holder,
            // which stands in for all its fields.
            entries.add(entry);
        }
        // Layout must follow every change of entries, since offsets, size and dataSize are all
        // derived from them.
        layout();
    }

    protected final void setMembers(Parameter[] members) throws CloneNotSupportedException
    {
        setMembers(members, PlatformContext.getStructureAlignment());
    }

    public final int getDataSize()
    {
        return dataSize;
    }

    /**
     * Arranges the set of internal parameters in the memory
     */
    private void layout()
    {
        dataSize = 0;
        size = 0;
        int membersCount;
        // With no entries, size and dataSize stay 0 and offsets is not rebuilt.
        if ((membersCount = entries.size()) == 0)
        {
            return;
        }
        for (int i = 0; i < membersCount; i++)
        {
            Parameter member = (Parameter) entries.get(i);
            int memberDataSize = member.getDataSize();
            dataSize = Math.max(dataSize, memberDataSize);
        }
        // The unit is the largest member data size but never more than structureAlignment, e.g.
        // members of 4 and 8 bytes under alignment 4 give 4.
        dataSize = Math.min(structureAlignment, dataSize);
        offsets = new int[membersCount];

        for (int i = 0; i < membersCount; i++)
        {
            Parameter member = (Parameter) entries.get(i);
            // Each member aligns to its own data size, capped by the struct unit.
            int memberDataSize = Math.min(member.getDataSize(), dataSize);
            /**
             * Add padding for current member if necessary
             */
            offsets[i] = align(size, memberDataSize);
            int memberSize = member.getSize();
            /**
             * A small member starting on an alignment boundary takes the whole boundary
             * when the next member does not fit beside it
             */
            if (i + 1 < membersCount && memberSize < structureAlignment)
            {
                Parameter nextMember = (Parameter) entries.get(i + 1);
                int nextMemberSize = nextMember.getSize();
                // Example with alignment 8: an int of size 4 at offset 0 followed by a double of
                // size 8 does not fit, so size jumps to 8 and the double lands at 8; two ints fit
                // together, so the second goes to offset 4.
                if ((offsets[i] % structureAlignment == 0) && (memberSize + nextMemberSize > structureAlignment))
                {
                    size = offsets[i] + structureAlignment;
                    continue;
                }
            }

            size = offsets[i] + memberSize;
        }

        // Trailing padding rounds the total up to the unit, e.g. 13 bytes with unit 4 become 16.
        size = align(size, dataSize);
    }

    /**
     * Rounds value up to the next multiple of sizing by integer division, e.g. align(5, 4) = 8 and
     * align(8, 4) = 8.
     */
    private static int align(int value, int sizing)
    {
        return ((value + sizing - 1) / sizing) * sizing;
    }

    final long getAlignment()
    {
        return 2;
    }

    public final int getSize()
    {
        return size;
    }

    /**
     * Deep copy: each member is cloned, the copy is laid out with this struct's alignment, and
     * then this struct's bytes are copied in so the values match.
     */
    public Object clone() throws CloneNotSupportedException
    {
        CompositeArgument composite = new CompositeArgument();
        Parameter[] clonedMembers = new Parameter[members.length];
        for (int i = 0; i < clonedMembers.length; i++)
        {
            Parameter member = members[i];
            clonedMembers[i] = (Parameter) member.clone();
        }
        composite.setMembers(clonedMembers, structureAlignment);
        composite.copyFrom(this);
        return composite;
    }

    public final Parameter[] getMembers()
    {
        return members;
    }

    /**
     * Attaches the struct itself, then each entry at its own offset in the same buffer, so all
     * members share the struct's memory.
     */
    protected final void attach(Buffer buffer, int offset, boolean dataExchange)
    {
        checkInitialized();
        super.attach(buffer, offset, dataExchange);
        for (int i = 0; i < this.entries.size(); i++)
        {
            Parameter member = (Parameter) entries.get(i);
            member.attach(buffer, offset + offsets[i], dataExchange);
        }
    }

    protected final void visit(Marshaller visitor, Buffer buffer, int offset,
                               boolean byReference, boolean lastMember)
    {
        checkInitialized();
        for (int i = 0; i < entries.size(); i++)
        {
            Parameter member = (Parameter) entries.get(i);
            member.visit(visitor, buffer, offset + offsets[i], byReference, lastMember);
        }
    }

    public final void write(Buffer buffer, int offset, boolean byReference)
    {
        checkInitialized();
        for (int i = 0; i < this.entries.size(); i++)
        {
            Parameter member = (Parameter) entries.get(i);
            member.write(buffer, offset + offsets[i], byReference);
        }
    }

    public final void read(Buffer buffer, int offset, boolean byReference)
    {
        checkInitialized();
        for (int i = 0; i < entries.size(); i++)
        {
            Parameter member = (Parameter) entries.get(i);
            member.read(buffer, offset + offsets[i], byReference);
        }
    }

    /**
     * Serialises the whole struct and copies exactly size bytes, padding included, into the target
     * buffer.
     */
    public final void writeOptional(Buffer buffer, int offset, boolean byReference)
    {
        checkInitialized();
        byte[] data = Parameter.toBytes(this);
        buffer.writeByteArray(offset, data, 0, size);
    }

    /**
     * Reads size bytes from the buffer and loads them into this struct in one step.
     */
    public final void readOptional(Buffer buffer, int offset, boolean byReference)
    {
        checkInitialized();
        byte[] data = buffer.readByteArray(offset, size);
        readBytes(data, 0);
    }

    /**
     * Members are null only when the protected no-argument constructor was used and setMembers was
     * never called.
     */
    private void checkInitialized()
    {
        if (members == null)
        {
            throw new ExceptionUtil("The structure " +
                    getClass().getName() + " has not been initialized.");
        }
    }

    /**
     * Structs of the exact same class are equal when their members compare equal pairwise in
     * order; anything else falls back to the inherited equals.
     */
    public boolean equals(Object object)
    {
        boolean typesSame = object instanceof CompositeArgument &&
                getClass().equals(object.getClass());
        if (!typesSame)
        {
            return super.equals(object);
        }
        checkInitialized();
        ((CompositeArgument) object).checkInitialized();
        for (int i = 0; i < members.length; i++)
        {
            Parameter member = members[i];
            if (!member.equals(((CompositeArgument) object).members[i]))
            {
                return false;
            }
        }
        return true;
    }

    private static Class shortValueClass;

    /**
     * Turns a missing class into NoClassDefFoundError, an Error, so callers need no
     * checked-exception handling.
     */
    private static Class loadClass(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
