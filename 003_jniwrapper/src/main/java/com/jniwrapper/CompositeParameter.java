/*
 * Models a parameter whose members all overlay one shared byte buffer as large as the biggest
 * member. setMembers builds that buffer, and writeDelegate rebinds the current member onto it, so
 * at most one member is bound to the shared bytes at a time. Value transfers go through the
 * current member when one is set and fall back to raw copies of getSize() bytes otherwise. The
 * byRef flag of the last transfer is remembered and reused when a newly chosen member reloads its
 * value.
 */
package com.jniwrapper;

/**
 * A parameter whose members share one buffer; one of the members may be made current.
 */
public class CompositeParameter extends Parameter implements Sized, Aggregate {
    private Parameter[] members;
    /**
     * Member bound to the shared buffer, matched by identity against members; null means raw byte
     * copies are used instead.
     */
    private Parameter current = null;
    /**
     * Largest member size in bytes: sizes 4, 8 and 2 give 8, and an empty array gives 0.
     */
    private int size;

    /**
     * Flag from the latest readValue, writeValue or invokeOperation; setCurrent passes it to the
     * new member's readValue.
     */
    private boolean byRef = false;

    private boolean checkMembership = true;

    protected CompositeParameter() {
        super(new AbstractMemoryAccessor(), 0);
    }

    public CompositeParameter(Parameter[] parameters) {
        this();
        setMembers(parameters);
    }

    /**
     * Clones each member and finds the source's current member by reference, so the matching clone
     * becomes current without reloading its value.
     */
    private CompositeParameter(CompositeParameter compositeParameter) {
        this();
        Parameter[] members = new Parameter[compositeParameter.members.length];
        int n = -1;
        for (int i = 0; i < compositeParameter.members.length; i++) {
            members[i] = (Parameter) compositeParameter.members[i].clone();
            if (compositeParameter.current == compositeParameter.members[i]) {
                n = i;
            }
        }
        setMembers(members);
        if (n >= 0) {
            if (this.members == null || this.members.length == 0) {
                throw new IllegalStateException("Members are not defined, or member array is empty.");
            }
            setCurrent(this.members[n], false);
        }
    }

    /**
     * Must run before setCurrent, which scans members; an existing current reference is kept and
     * moved onto the new buffer.
     */
    protected final void setMembers(Parameter[] newMembers) {
        members = newMembers;
        int cb = 0;
        for (int i = 0; i < members.length; i++) {
            Parameter parameter = members[i];
            cb = Math.max(cb, parameter.getSize());
        }
        this.size = cb;

        final byte[] buffer = new byte[cb];
        BufferFactory fact = BufferFactory.getFactory();
        // A fresh zeroed buffer replaces the old memory. writeDelegate() also moves the current member
        // onto it.
        writeDelegate(fact.createAccessor(buffer), 0, true);
    }

    public final Parameter[] getMembers() {
        return members;
    }

    protected final void writeDelegate(MemoryAccessor accessor, int offset, boolean byValueReplacer) {
        super.writeDelegate(accessor, offset, byValueReplacer);
        if (current != null) {
            current.writeDelegate(accessor, offset, byValueReplacer);
        }
    }

    public final Parameter getCurrent() {
        return current;
    }

    /**
     * A member not in the array causes a throw. The new member is rebound to the shared buffer
     * and, when byValueReplacer is true, reloads its value from the bytes the previous member left
     * there. Null simply clears current.
     */
    public final void setCurrent(Parameter current, boolean byValueReplacer) {
        if (this.current != current) {
            if (current != null) {
                if (checkMembership) {
                    boolean containsMember = false;
                    for (int i = 0; i < members.length; i++) {
                        if (current == members[i]) {
                            containsMember = true;
                            break;
                        }
                    }
                    if (!containsMember) {
                        throw new IllegalStateException("Member are not defined.");
                    }
                }
                current.writeDelegate(getDelegateBuffer(), getDelegateOffset(), byValueReplacer);
                if (byValueReplacer) {
                    current.readValue(getDelegateBuffer(), getDelegateOffset(), byRef);
                }
            }
            this.current = current;
        }
    }

    public Object clone() {
        return new CompositeParameter(this);
    }

    long getNativeSize() {
        return 2;
    }

    public final int getUnitSize() {
        return size;
    }

    /**
     * With no current member, the getSize() bytes are copied unchanged into the shared buffer.
     */
    public final void readValue(MemoryAccessor reader, int offset, boolean byRef) {
        if (current != null) {
            current.readValue(reader, offset, byRef);
        } else {
            getDelegateBuffer().writeByteArray(getDelegateOffset(), reader.readByteArray(offset, getSize()));
        }
        this.byRef = byRef;
    }

    /**
     * With no current member nothing reaches writer; only the flag is recorded.
     */
    public final void writeValue(MemoryAccessor writer, int offset, boolean byRef) {
        this.byRef = byRef;
        if (current != null) {
            current.writeValue(writer, offset, byRef);
        }
    }

    public final void readIndirect(MemoryAccessor writer, int offset, boolean byRef) {
        byte[] serialized = Parameter.toBytes(this);
        writer.writeByteArray(offset, serialized, 0, getSize());
    }

    public final void writeIndirect(MemoryAccessor reader, int offset, boolean byRef) {
        readFrom(reader.readByteArray(offset, getSize()), 0);
    }

    protected final void invokeOperation(PointerOperation operation, MemoryAccessor buffer, int offset, boolean byValueReplacer, boolean byRef) {
        this.byRef = byRef;
        if (current != null) {
            current.invokeOperation(operation, buffer, offset, byValueReplacer, byRef);
        } else {
            super.invokeOperation(operation, buffer, offset, byValueReplacer, byRef);
        }
        // After a reverse transfer, the resulting bytes are copied back so the composite's own
        // buffer matches them.
        if (operation instanceof ReverseArgumentTransfer) {
            getDelegateBuffer().writeByteArray(getDelegateOffset(), buffer.readByteArray(offset, getSize()));
        }
    }

    /**
     * Returns a value that indicates by which boundary the actual composite parameter will be aligned:
     * the alignment of its first member.
     */
    public final int getAlignment() {
        // An empty member array makes this throw ArrayIndexOutOfBoundsException.
        return members[0].getAlignment();
    }

    public final int getSize() {
        return size;
    }
}
