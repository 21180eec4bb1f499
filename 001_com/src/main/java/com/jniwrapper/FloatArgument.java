/*
 * Models a native union: all members share one block sized to the largest member, held in a Java
 * byte array, and only the member chosen by select is attached to that block and takes part in
 * marshalling. When nothing is selected, the union moves its raw bytes instead. The dirty flag
 * records the by-reference state of the last write, read or visit, and it is passed to a newly
 * selected member when that member reads the current bytes.
 */
package com.jniwrapper;

/**
 * <code>FloatArgument</code> is a "variant"-like union argument: all members share the same memory,
 * and only the selected member is attached to it.
 * Class <code>FloatArgument</code> implements the <code>Composite</code> interface and can have different selected
 * member.
 */
public class FloatArgument extends Parameter implements Composite
{
    private Parameter[] members;
    private int size;
    /**
     * Null until select is called; cloning keeps the selection by its position in members.
     */
    private Parameter selected = null;
    private boolean dirty = false;
    private boolean checkMembers = true;

    protected FloatArgument()
    {
        super(SingletonAccessor.getInstance(), 0);
    }

    /**
     * The selected member is found by identity, so the clone re-selects the copy at the same
     * index, without data exchange, keeping the value the cloned member already holds.
     */
    private FloatArgument(FloatArgument original) throws CloneNotSupportedException
    {
        super(SingletonAccessor.getInstance(), 0);
        Parameter[] members = new Parameter[original.members.length];
        int selectedIndex = -1;
        for (int i = 0; i < original.members.length; ++i)
        {
            members[i] = (Parameter) original.members[i].clone();
            if (original.selected == original.members[i])
            {
                selectedIndex = i;
            }
        }
        setMembers(members);
        if (selectedIndex >= 0)
        {
            if (this.members == null || this.members.length == 0)
            {
                throw new IllegalStateException("Members are not defined, or member array is empty.");
            }
            select(this.members[selectedIndex], false);
        }
    }

    public FloatArgument(Parameter[] members)
    {
        this();
        setMembers(members);
    }

    /**
     * Size is the largest member size, e.g. members of 4 and 8 bytes give 8; a new zero-filled
     * block of that size becomes the union's storage.
     */
    protected final void setMembers(Parameter[] members)
    {
        this.members = members;
        this.size = 0;
        for (int i = 0; i < this.members.length; i++)
        {
            Parameter member = this.members[i];
            this.size = Math.max(this.size, member.getSize());
        }
        Buffer nativeMemory = MemoryBlockFactory.getInstance().wrapBuffer(new byte[this.size]);
        attach(nativeMemory, 0, true);
    }

    public final Parameter[] getMembers()
    {
        return members;
    }

    protected final void attach(Buffer buffer, int offset, boolean dataExchange)
    {
        super.attach(buffer, offset, dataExchange);
        if (selected != null)
        {
            selected.attach(buffer, offset, dataExchange);
        }
    }

    public final Parameter getSelected()
    {
        return selected;
    }

    /**
     * Selecting the current member again does nothing. A new member must be one of members by
     * identity unless checkMembers is off; it is attached to the union's storage and, with
     * dataExchange, at once reads the bytes already there. Passing null clears the selection.
     */
    public final void select(Parameter newSelected, boolean dataExchange)
    {
        if (selected != newSelected)
        {
            if (newSelected != null)
            {
                if (checkMembers)
                {
                    boolean foundInMembers = false;
                    for (int i = 0; i < members.length; i++)
                    {
                        if (newSelected == members[i])
                        {
                            foundInMembers = true;
                            break;
                        }
                    }
                    if (!foundInMembers)
                    {
                        throw new IllegalStateException("Member are not defined.");
                    }
                }
                newSelected.attach(getBuffer(), getOffset(), dataExchange);
                if (dataExchange)
                {
                    newSelected.read(getBuffer(), getOffset(), dirty);
                }
            }
            selected = newSelected;
        }
    }

    public Object clone() throws CloneNotSupportedException
    {
        return new FloatArgument(this);
    }

    final long getAlignment()
    {
        return 2;
    }

    public final int getSize()
    {
        return size;
    }

    public final void write(Buffer buffer, int offset, boolean dirty)
    {
        this.dirty = dirty;
        if (selected != null)
        {
            selected.write(buffer, offset, dirty);
        }
    }

    /**
     * Without a selection, the raw size bytes are copied from the source buffer into the union's
     * own storage, so a later select can decode them.
     */
    public final void read(Buffer buffer, int offset, boolean dirty)
    {
        if (selected != null)
        {
            selected.read(buffer, offset, dirty);
        }
        else
        {
            getBuffer().writeByteArray(getOffset(), buffer.readByteArray(offset, size));
        }
        this.dirty = dirty;
    }

    public final void writeOptional(Buffer buffer, int offset, boolean byReference)
    {
        byte[] data = Parameter.toBytes(this);
        buffer.writeByteArray(offset, data, 0, size);
    }

    public final void readOptional(Buffer buffer, int offset, boolean byReference)
    {
        byte[] data = buffer.readByteArray(offset, size);
        readBytes(data, 0);
    }

    protected final void visit(Marshaller visitor, Buffer buffer, int offset, boolean byReference, boolean lastCall)
    {
        this.dirty = lastCall;
        if (selected != null)
        {
            selected.visit(visitor, buffer, offset, byReference, lastCall);
        }
        else
        {
            super.visit(visitor, buffer, offset, byReference, lastCall);
        }
        // After a PointerVisitor pass, the bytes at the visited location are copied back into the
        // union's storage to keep it in step.
        if (visitor instanceof PointerVisitor)
        {
            getBuffer().writeByteArray(getOffset(), buffer.readByteArray(offset, size));
        }
    }

    /**
     * Uses the data size of the first member, so at least one member is required; an empty array
     * throws ArrayIndexOutOfBoundsException.
     */
    public final int getDataSize()
    {
        return members[0].getDataSize();
    }
}
