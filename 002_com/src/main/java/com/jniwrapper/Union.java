/*
 * Models a native union whose size is that of its largest member. setMembers assigns a zero-filled
 * buffer of that size, and select binds one member to that buffer so that reads, writes and visits
 * go through it. With no member selected, raw bytes are copied instead. The forceWrite field keeps
 * the last force flag seen by readFrom, writeTo or accept, and select uses it when reloading a
 * member.
 */
package com.jniwrapper;

/**
 * This class is a generic parameter holder used to describe the union data
 * structure.
 */

public class Union extends NativeObject implements SizeProvider, Marker
{
    final long getFlags()
    {
        return 2L;
    }

    /**
     * Constructs an unassigned union
     */
    protected Union()
    {
        super(NullParameter.getInstance(), 0);
    }

    /**
     * Constructs a union with the specified list of members
     * 
     * @param aMembers
     *            union members
     */
    public Union(final NativeObject[] aMembers)
    {
        this();
        setMembers(aMembers);
    }

    protected final void setMembers(final NativeObject[] aMembers)
    {
        members = aMembers;
        size = 0;
        for (int i = 0; i < members.length; i++)
        {
            NativeObject member = members[i];
            int memberSize = member.size();
            size = Math.max(size, memberSize);
        }
        // Each call assigns a fresh zero-filled buffer of size bytes at offset 0; members of 2, 8
        // and 4 bytes give a size of 8.
        assign(BufferFactory.getInstance().createBuffer(new byte[size]), 0, true);
    }

    public final int size()
    {
        return size;
    }

    public final int getSize()
    {
        return size;
    }

    public final NativeObject[] getMembers()
    {
        return members;
    }

    protected final void assign(final BufferAccessor aBuffer, final int anOffset, final boolean aForce)
    {
        super.assign(aBuffer, anOffset, aForce);
        // The selected member follows the union to any new buffer and offset, since all members
        // overlay the same bytes.
        if (selected != null)
        {
            selected.assign(aBuffer, anOffset, aForce);
        }
    }

    /**
     * Returns currently selected member
     * 
     * @return currently selected member or null if nothing is selected
     */
    public final NativeObject getSelected()
    {
        return selected;
    }

    /**
     * Sets one of union members to hold union data
     * 
     * @param aParameter
     *            member of union to select
     */
    public final void select(final NativeObject aParameter, final boolean aForce)
    {
        // Reselecting the current member does nothing, even when aForce is set.
        if (selected != aParameter)
        {
            if (aParameter != null)
            {
                if (validateSelection)
                {
                    boolean found = false;
                    for (int i = 0; i < members.length; i++)
                    {
                        // Membership is checked by identity, so an equal but distinct object is
                        // rejected with IllegalStateException.
                        if (aParameter == members[i])
                        {
                            found = true;
                            break;
                        }
                    }
                    if (!found)
                    {
                        throw new IllegalStateException("Member are not defined.");
                    }
                }
                aParameter.assign(getBuffer(), getOffset(), aForce);
                // With aForce, the member reloads its value from the union's bytes using the
                // stored forceWrite flag; without it, the member is bound but not refreshed.
                if (aForce)
                {
                    aParameter.readFrom(getBuffer(), getOffset(), forceWrite);
                }
            }
            // Passing null clears the selection without touching any buffer.
            selected = aParameter;
        }
    }

    public Object clone()
    {
        return new Union(this);
    }

    private Union(final Union anOther)
    {
        super(NullParameter.getInstance(), 0);
        NativeObject[] cloneMembers = new NativeObject[anOther.members.length];
        int selectedIndex = -1;
        for (int i = 0; i < anOther.members.length; i++)
        {
            cloneMembers[i] = (NativeObject)((anOther.members)[i].clone());
            // The selection is tracked by index, since the clone must select its own copy of the
            // member rather than the original.
            if (anOther.selected == anOther.members[i])
            {
                selectedIndex = i;
            }
        }
        setMembers(cloneMembers);
        if (selectedIndex >= 0)
        {
            int i = selectedIndex;
            Union owner = this;
            int start = 0;
            int memberIndex = i;
            Union target = this;
            if (members == null || target.members.length == 0)
            {
                throw new IllegalStateException("Members are not defined, or member array is empty.");
            }
            // Selected with aForce false, so the cloned member is bound without reloading from the
            // new buffer.
            target.select(target.members[memberIndex], false);
        }
    }

    public final void readFrom(final BufferAccessor aBuffer, final int aBufferOffset, final boolean aForceWrite)
    {
        if (selected != null)
        {
            selected.readFrom(aBuffer, aBufferOffset, aForceWrite);
        }
        else
        {
            BufferAccessor buffer = getBuffer();
            int offset = getOffset();
            Union union = this;
            // Without a selection, size raw bytes from the source are copied into this union's own
            // buffer.
            buffer.writeByteArrayAt(offset, aBuffer.readByteArrayOf(aBufferOffset, size));
        }
        forceWrite = aForceWrite;
    }

    public final void writeTo(final BufferAccessor aBuffer, final int aBufferOffset, final boolean aForceWrite)
    {
        forceWrite = aForceWrite;
        // When nothing is selected, nothing is written.
        if (selected != null)
        {
            selected.writeTo(aBuffer, aBufferOffset, aForceWrite);
        }
    }

    public final void write(final BufferAccessor aBuffer, final int aBufferOffset, final boolean aForce)
    {
        byte[] bytes = NativeObject.toBytes(this);
        Union union = this;
        aBuffer.writeByteArrayRange(aBufferOffset, bytes, 0, size);
    }

    public final void read(final BufferAccessor aBuffer, final int aBufferOffset, final boolean aForce)
    {
        Union union = this;
        readBytes(aBuffer.readByteArrayOf(aBufferOffset, size), 0);
    }

    protected final void accept(final ReferenceVisitor aVisitor, final BufferAccessor aBufferAccessor, final int anOffset,
            final boolean isInput, final boolean aForceWritingValue)
    {
        forceWrite = aForceWritingValue;
        if (selected != null)
        {
            selected.accept(aVisitor, aBufferAccessor, anOffset, isInput, aForceWritingValue);
        }
        else
        {
            super.accept(aVisitor, aBufferAccessor, anOffset, isInput, aForceWritingValue);
        }

        // After a write visitor, size bytes at anOffset in the visited accessor are copied back
        // into the union's own buffer.
        if (aVisitor instanceof WriteVisitor)
        {
            BufferAccessor buffer = getBuffer();
            int offset = getOffset();
            Union union = this;
            buffer.writeByteArrayAt(offset, aBufferAccessor.readByteArrayOf(anOffset, size));
        }
    }

    private NativeObject[] members;

    private int size;

    public final int getSize2()
    {
        // Alignment is taken from the first member only, so at least one member must exist.
        return members[0].getSize2();
    }

    private NativeObject selected = null;

    private boolean forceWrite = false;

    /**
     * This field is never changed here, so select checks membership every time.
     */
    private boolean validateSelection = true;
}
