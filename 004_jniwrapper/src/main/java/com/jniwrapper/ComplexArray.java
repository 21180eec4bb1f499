/*
 * Array of parameters laid out as a Structure whose members are clones of a single entry
 * prototype. setLength grows or shrinks the member list and clones the prototype for each new
 * slot. Each I/O entry point first passes the current members back through setMembers, then
 * delegates to Structure. readThrough and writeThrough go through a Pointer to this array, created
 * lazily, unless the data is shared.
 */
package com.jniwrapper;

/**
 * A structure storing an array.
 * <b>It is not for public use.</b>
 */
public class ComplexArray extends com.jniwrapper.Structure implements ArrayParameter {
    /**
     * Prototype cloned for every slot that setLength adds; it is never a member itself.
     */
    private Parameter entry;
    private Pointer pointer = null;

    /**
     * The array is constructed via the clone() method
     */
    private ComplexArray(ComplexArray array) {
        // The copy gets its own clone of the entry prototype, so empty arrays can be copied too.
        super((byte) 0);
        // The copy holds clones of the source's members, not the same objects.
        Parameter[] members = array.getMembers();
        Parameter[] colonies = new Parameter[members.length];
        for (int i = 0; i < colonies.length; i++) {
            colonies[i] = (Parameter) members[i].clone();
        }
        setEntries((Parameter) array.entry.clone(), colonies);
    }

    /**
     * New array of <code>size</code> clones of the given entry prototype.
     */
    public ComplexArray(Parameter entry, int size) {
        super((byte) 0);
        // Starts empty so that setLength fills every slot with prototype clones. With size 0,
        // setLength sees no change and the array stays empty; a negative size throws
        // NegativeArraySizeException.
        setEntries(entry, new Parameter[0]);
        setLength(size);
    }

    /**
     * Records the prototype that later setLength calls clone, then hands the members to Structure.
     */
    private void setEntries(Parameter entry, Parameter[] entries) {
        this.entry = entry;
        setMembers(entries, (short) 1);
    }

    public final void readFromBytes(byte[] bytes, int offset) {
        throw new UnsupportedOperationException();
    }

    public Object clone() {
        return new ComplexArray(this);
    }

    /**
     * Like the five overrides after it, this passes the current member array through setMembers
     * again before the Structure version runs.
     */
    public final void setBuffer(DataBuffer buffer, int offset, boolean shared) {
        setMembers(getMembers());
        super.setBuffer(buffer, offset, shared);
    }

    public final void perform(IOPerformer op, DataBuffer buffer, int offset, boolean deep, boolean shared) {
        setMembers(getMembers());
        super.perform(op, buffer, offset, deep, shared);
    }

    public final void readFromBuffer(DataBuffer buffer, int offset, boolean deep) {
        setMembers(getMembers());
        super.readFromBuffer(buffer, offset, deep);
    }

    public final void writeToBuffer(DataBuffer buffer, int offset, boolean deep) {
        setMembers(getMembers());
        super.writeToBuffer(buffer, offset, deep);
    }

    public final void readOutput(DataBuffer buffer, int offset, boolean deep) {
        setMembers(getMembers());
        
        super.readOutput(buffer, offset, deep);
    }

    public final void writeOutput(DataBuffer buffer, int offset, boolean deep) {
        setMembers(getMembers());
        super.writeOutput(buffer, offset, deep);
    }

    public final int getLength() {
        return getMembers().length;
    }

    public String toString() {
        final int n = getMembers().length;
        // Each header line ends with a backslash before the newline. The entry class is taken from
        // member 0, or reported as empty when there are no members.
        StringBuffer buf = new StringBuffer(getClass().getName() + ": \\\n" +
                "    Array length in bytes: " + this.getNativeSize() + " \\\n" +
                "    Entry class name: " + (n > 0 ? getMember(0).getClass().getName() : "array is empty") + " \\\n" +
                "    Entry count: " + n + " \\\n" +
                "    Entries: \\\n" +
                "{\n");
        for (int i = 0; i < n; i++) {
            buf.append(indent(getMember(i).toString(), 12));
            buf.append("\n");
        }
        buf.append("}");
        return buf.toString();
    }

    /**
     * Example: growing from 2 to 5 keeps members 0 and 1 as the same objects and adds three
     * prototype clones at 2 to 4. Shrinking from 5 to 2 keeps the first two and drops the rest.
     */
    public final void setLength(int size) {
        if (size != getMembers().length) {
            Parameter[] parameters = getMembers();
            Parameter[] colonies = new Parameter[size];

            int oldLength = parameters.length;
            int colonyLength = colonies.length;

            System.arraycopy(parameters, 0, colonies, 0, Math.min(oldLength, colonyLength));

            for (int i = oldLength; i < colonyLength; i++) {
                colonies[i] = (Parameter) entry.clone();
            }
            setEntries(entry, colonies);
        }
    }

    /**
     * Returns the prototype's getSize result, not a figure computed over all members.
     */
    public final int getSize() {
        return entry.getSize();
    }

    private Pointer checkInitialized() {
        if (pointer == null) {
            pointer = new Pointer(this);
        }
        return pointer;
    }

    /**
     * With shared data nothing is read. Otherwise output is read through the Pointer with deep set
     * to false.
     */
    public final void readThrough(DataBuffer buffer, int offset, boolean shared) {
        if (!shared) {
            checkInitialized().readOutput(buffer, offset, false);
        }
    }

    /**
     * Shared data goes straight to Structure's writeOutput with deep true, bypassing this class's
     * own writeOutput override. Unshared data goes through the Pointer.
     */
    public final void writeThrough(DataBuffer buffer, int offset, boolean shared) {
        if (shared) {
            super.writeOutput(buffer, offset, shared);
        } else {
            checkInitialized().writeOutput(buffer, offset, false);
        }
    }
}
