package com.jniwrapper;

/**
 * Encapsulates a <code>union</code> from C/C++.
 */
public class Union extends Parameter implements AlignmentAwareParameter, CompositeParameter
{
    private Parameter[] members; // all possible members of the union share the same buffer
    private int size;
    /**
     * Null means no member is selected, and I/O then works on the raw bytes.
     */
    private Parameter currentMember = null;
    /**
     * Remembers the last updateOnly/fromCallback flag. It is passed on when a member is selected
     * with setBuffer true.
     */
    private boolean writing = false;

    /**
     * Never changed in this class, so a current member must be one of members by identity.
     */
    private boolean strictMembership = true;

    /**
     * Creates an empty union.
     */
    public Union()
    {
        super(NullBuffer.getInstance(), 0);
    }

    private Union(Union union)
    {
        super(NullBuffer.getInstance(), 0);
        if (union.members == null)
        {
            return;
        }

        Parameter[] parameters = new Parameter[union.members.length];
        int currentIndex = -1;
        for (int i = 0; i < union.members.length; i++)
        {
            parameters[i] = (Parameter)union.members[i].clone();
            // Identity comparison finds the selected member's index, so the clone at that index
            // can be selected.
            if (union.currentMember == union.members[i])
            {
                currentIndex = i;
            }
        }
        members = parameters;

        // the union is as large as its largest member
        size = 0;
        for (int i = 0; i < members.length; i++)
        {
            Parameter member = members[i];
            // The union is as large as its largest member: members of 4 and 8 bytes give 8.
            size = Math.max(size, member.getNativeSize());
        }
        DataBufferFactory factory = DataBufferFactory.getInstance();
        // The copy gets its own zero-filled buffer of size bytes.
        setBuffer(factory.newDataBuffer(new byte[size]), 0, true);

        if (currentIndex >= 0)
        {
            if (members == null || members.length == 0)
            {
                throw new IllegalStateException("Members are not defined, or member array is empty.");
            }
            getBuffer().writeByteArray(getOffset(), union.getBuffer().readByteArray(union.getOffset(), size));
            // Selected with setBuffer false, so the member is attached to the buffer without
            // reloading its value from it.
            setCurrentMember(members[currentIndex], false);
        }
    }

    /**
     * Returns members of the union.
     *
     * @return members of the union
     */
    public final Parameter[] getMembers()
    {
        return members;
    }

    /**
     * Sets the buffer of this union and of its current member.
     *
     * @param buffer new DataBuffer
     * @param offset new offset
     * @param updateDelegates passed on to the current member
     */
    public final void setBuffer(DataBuffer buffer, int offset, boolean updateDelegates)
    {
        // The current member shares the union's buffer and offset, so both see the same bytes.
        super.setBuffer(buffer, offset, updateDelegates);
        if (currentMember != null)
        {
            currentMember.setBuffer(buffer, offset, updateDelegates);
        }
    }

    /**
     * Returns assigned member.
     *
     * @return currently assigned member. <code>null</code> if no members are assigned.
     */
    public final Parameter getCurrentMember()
    {
        return currentMember;
    }

    private void setCurrentMember(Parameter currentPar, boolean setBuffer)
    {
        // Selecting the same member again does nothing.
        if (this.currentMember != currentPar)
        {
            // argument check
            if (currentPar != null)
            {
                if (strictMembership)
                {
                    boolean found = false;
                    for (int i = 0; i < members.length; i++)
                    {
                        if (currentPar == members[i])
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

                // setting members buffer
                currentPar.setBuffer(getBuffer(), getOffset(), setBuffer);
                // The member then loads its value from the bytes already in the union's buffer.
                if (setBuffer)
                {
                    currentPar.writeToBuffer(getBuffer(), getOffset(), writing);
                }
            }

            // assignment of new member
            this.currentMember = currentPar;
        }
    }

    /**
     * Returns copy of this union.
     */
    public Object clone()
    {
        return new Union(this);
    }

    /**
     * Returns 2
     */
    public final long getAddress()
    {
        return 2;
    }

    /**
     * Returns size of allocated buffer
     */
    public final int getNativeSize()
    {
        return size;
    }

    /**
     * Writes data through the current member, or copies the raw bytes if no member is set.
     *
     * @param buffer
     * @param offset
     * @param updateOnly
     */
    public final void writeToBuffer(DataBuffer buffer, int offset, boolean updateOnly)
    {
        if (currentMember != null)
        {
            currentMember.writeToBuffer(buffer, offset, updateOnly);
        }
        else
        {
            // With no member selected, size raw bytes are copied into the union's own buffer.
            getBuffer().writeByteArray(getOffset(), buffer.readByteArray(offset, size));
        }
        this.writing = updateOnly;
    }

    /**
     * Writes data to a buffer only if current member is set.
     *
     * @param buffer buffer for reading data from
     * @param offset to read data from
     * @param fromCallback
     */
    public final void readFromBuffer(DataBuffer buffer, int offset, boolean fromCallback)
    {
        this.writing = fromCallback;
        if (currentMember != null)
        {
            currentMember.readFromBuffer(buffer, offset, fromCallback);
        }
    }

    public final void writeOutput(DataBuffer buffer, int offset, boolean fromCallback)
    {
        // Copies size raw bytes, whichever member is selected.
        writeToBytes(buffer.readByteArray(offset, size), 0);
    }

    public final void readOutput(DataBuffer buffer, int offset, boolean fromCallback)
    {
        // Writing changes to a specified buffer.
        byte[] bytes = Parameter.toBytes(this);
        buffer.writeByteArray(offset, bytes, 0, size);
    }

    public final void perform(IOPerformer performer, DataBuffer buffer, int offset, boolean canWriteBack, boolean update)
    {
        this.writing = update;
        if (currentMember != null)
        {
            currentMember.perform(performer, buffer, offset, canWriteBack, update);
        }
        else
        {
            super.perform(performer, buffer, offset, canWriteBack, update);
        }
        // After a default transfer, the union's own buffer is refreshed with the size bytes from
        // the target buffer.
        if (performer instanceof DefaultIOPerformer)
        {
            getBuffer().writeByteArray(getOffset(), buffer.readByteArray(offset, size));
        }
    }

    /**
     * Returns size of the first member
     */
    public final int getSize()
    {
        // Requires at least one member; only the first member is consulted.
        return members[0].getSize();
    }

    /**
     * Returns the largest alignment of the members
     */
    public final int getAlignment()
    {
        // Reports the largest member alignment: a union of 1-byte and 8-byte members reports 8.
        if (members == null)
        {
            return size;
        }
        int alignment = 0;
        for (int i = 0; i < members.length; i++)
        {
            Parameter member = members[i];
            int memberAlignment = member instanceof AlignmentAwareParameter
                    ? ((AlignmentAwareParameter)member).getAlignment()
                    : member.getNativeSize();
            alignment = Math.max(alignment, memberAlignment);
        }
        return alignment;
    }
}
