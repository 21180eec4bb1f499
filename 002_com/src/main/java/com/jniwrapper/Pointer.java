package com.jniwrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A Pointer keeps its own memory block (handle) sized to its target. Writing puts the handle's
 * address into the destination and copies the target into the handle. Reading wraps the native
 * address and fills the target from it.
 */
public class Pointer extends NativeObject implements Addressable
{
    private static final Logger log = LoggerFactory.getLogger(Pointer.class);
    public static final int POINTER_SIZE = PlatformContext.getPointerLength();

    private final static ReferenceVisitor readAccessor = new DefaultMarshaller();
    private final static ReferenceVisitor writeAccessor = new WriteVisitor();

    private NativeObject target;
    /**
     * Set when readFrom postpones filling the target; resolveTarget clears it.
     */
    private boolean dirty = false;

    // true if the pointer is null and has no memory for its target
    private boolean nullTarget;
    /**
     * Stays null until writeAddress allocates it or readAddress wraps a native address.
     */
    private Memory handle;
    private Class targetClass = null;

    /**
     * Creates the non-<code>null</code> pointer to the specified destination.
     *
     * @param targetParameter represents a pointer destination
     */
    public Pointer(NativeObject targetParameter)
    {
        this(targetParameter, false);
    }

    /**
     * Creates a pointer to the specified destination.
     *
     * @param targetParameter represents a pointer destination
     * @param nullTarget if <code>nullTarget</code> is <code>true</code> the <code>null</code>
     * pointer can be created
     */
    public Pointer(NativeObject targetParameter, boolean nullTarget)
    {
        // The pointer value is not stored in a buffer of its own. writeAddress writes it straight
        // into the destination.
        super(NullParameter.getInstance(), 0);
        setTarget(targetParameter, nullTarget);
    }

    /**
     * Copy constructor
     * @param ptr pointer to copy
     */
    private Pointer(Pointer ptr)
    {
        // A null source yields a null copy. Otherwise the copy refers to the same target object
        // but gets its own handle on first write.
        this(ptr.nullTarget ? null : ptr.target, ptr.nullTarget);
        targetClass = ptr.targetClass;
    }

    /**
     * Returns the pointer's destination.
     *
     * @return the pointer's destination
     */
    public final NativeObject resolveTarget()
    {
        // Pending native data must reach the target before callers see it.
        if(dirty) {
            acceptWrite(false);
            dirty = false;
        }
        return target;
    }

    /**
     * Assigns new destination to the pointer. If the new destination has the same size
     * as the previous one, the previous destination is moved into its own memory.
     *
     * @param target new destination for the pointer
     * @param allowNull if this flag is set true allows assigment of null target
     */
    private void setTarget(NativeObject target, boolean allowNull)
    {
        if(this.target != target) {
            // When memory exists and the new target has the same size, the handle is kept for the
            // new target. The old target first gets a private copy of its data so it no longer
            // refers to the handle. In every other case the handle is dropped and allocated again
            // on the next write.
            if(this.handle != null && this.target != null && target != null && this.target.size() == target.size()) {
                Memory memory = BufferFactory.getInstance().allocateMemory(this.target.size());
                this.target.writeTo(memory, 0, false);
                this.target.assign(memory, 0, true);
            } else {
                this.handle = null;
            }
            this.target = target;
        }
        // A non-null target still gives a null pointer when allowNull is true.
        nullTarget = allowNull || (target == null);
    }

    /**
     * Returns size of pointer
     *
     * @return size of pointer
     */
    public final int size()
    {
        return POINTER_SIZE;
    }

    /**
     * Is not supported.
     *
     * @param p_buf
     * @param firstIndex
     */
    public final void writeBytes(byte[] p_buf, int firstIndex)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Is not supported.
     *
     * @param outputBuffer
     * @param offset
     */
    public final void readBytes(byte[] outputBuffer, int offset)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Creates the copy of the pointer.
     *
     * @return the pointer copy
     */
    public Object clone()
    {
        return new Pointer(this);
    }

    /**
     * Returns the actual pointer value
     */
    private long getAddress()
    {
        // Null pointers and pointers never written both report address 0.
        if (nullTarget || handle == null) {
            return 0;
        }
        return handle.getAddress();
    }

    public void writeTo(BufferAccessor dest, int offset, boolean isNative)
    {
        // The address comes first because writeAddress ensures the handle exists before acceptRead
        // uses it.
        writeAddress(dest, offset);
        acceptRead(isNative);
    }

    protected final void writeAddress(BufferAccessor dest, int offset)
    {
        if (!nullTarget) {
            // A size-0 target keeps the current handle. For example, a target grown from 8 to 16
            // bytes makes the handle resize to 16.
            int size = target.size();
            if(handle == null) {
                handle = BufferFactory.getInstance().allocateMemory(size);
            } else if (handle.getSize() != size && size != 0) {
                handle.resize2(size);
            }
        }
        dest.writePointer2(offset, getAddress());
    }

    /**
     * Reads pointer's data from the specified location.
     *
     * @param src source to read
     * @param offset offset from which to start reading
     */
    public final void readFrom(BufferAccessor src, int offset, boolean isNative)
    {
        readAddress(src, offset);
        if(targetClass != null) {
            dirty = true; // don't accept from native if targetClass is specified
        } else {
            acceptWrite(isNative);
        }
    }

    protected final void readAddress(BufferAccessor src, int offset)
    {
        long addr = src.readPointer2(offset);
        // A zero address only marks the pointer null; the target object is kept.
        if(addr == 0) {
            nullTarget = true;
        } else if (addr != getAddress()) {
            // The target is created lazily through targetClass's no-argument constructor. If
            // creation fails, the error is logged and the check below throws.
            if(target == null && targetClass != null) {
                try {
                    setTarget((NativeObject) targetClass.newInstance(), false);
                } catch (InstantiationException e) {
                    log.error("", e);
                } catch (IllegalAccessException e) {
                    log.error("", e);

                }
            }
            if(target == null) {
                throw new IllegalStateException("Referenced object is not assigned.");
            }
            nullTarget = false;
            int size = target.size();
            // From here on, the handle refers to the native address and is sized to the target.
            handle = BufferFactory.getInstance().wrapMemory(addr, size);
        } else {
            // the pointer already points to our buffer
        }
    }

    public void write(BufferAccessor dest, int offset, boolean isNative)
    {
        // On the native path the address is not rewritten; only the target data is pushed into the
        // handle.
        if(!isNative) {
            super.write(dest, offset, isNative);
        } else {
            acceptRead(isNative);
        }
    }

    public void read(BufferAccessor src, int offset, boolean isNative)
    {
        if(!isNative) {
            // The non-native path refreshes the target from the handle. The native path reads the
            // address and then the target.
            acceptWrite(false);
        } else {
            readFrom(src, offset, true);
        }
    }

    protected final void accept(ReferenceVisitor visitor, BufferAccessor buffer, int offset, boolean toNative, boolean force)
    {
        // Visitors receive the pointer itself, not its target.
        visitor.writeProcessed(this, buffer, offset, force);
    }

    protected final void acceptRead(boolean force)
    {
        if(!nullTarget) {
            // Counterpart of acceptWrite. Null pointers are skipped; writeTo calls this only after
            // the handle exists.
            target.accept(readAccessor, handle, 0, false, force);
        }
    }

    /**
     * Checks whether the specified target corresponds to the buffer/offset pair.
     *
     * @param target
     * @param buffer
     * @param offset
     * @return true if targer corresponds to the buffer/offset pair; otherwise false
     */
    static boolean isSameTarget(NativeObject target, BufferAccessor buffer, int offset)
    {
        // Buffers are compared by identity, then offsets by value.
        if(buffer != target.getBuffer()) {
            return false;
        } else {
            return offset == target.getOffset();
        }
    }

    /**
     * Saves current pointer's value in its target.
     *
     * @param force
     */
    protected final void acceptWrite(boolean force)
    {
        if(!nullTarget) {
            // resolveTarget relies on this to refresh the target from the handle.
            target.accept(writeAccessor, handle, 0, true, force);
        }
    }

    /**
     * Compares the pointer with the specified object. The result is
     * <code>true</code> if and only if the argument is not <code>null</code> and is a
     * <code>com.jniwrapper.Pointer</code> object that presents
     * the same object as this object.
     *
     * @param other
     * @return <code>true</code> if and only if the specified object presents
     * the same object as this object; otherwise <code>false</code>
     */
    public boolean equals(Object other)
    {
        if(other == null || !(other instanceof Pointer)) {
            return false;
        } else {
            Pointer ptr = (Pointer) other;
            // Two pointers never written compare by target identity. All others compare by
            // address, so any two null pointers are equal.
            if(this.handle == null && ptr.handle == null) {
                return this.target == ptr.target;
            } else {
                long l = ptr.getAddress();
                return getAddress() == l;
            }
        }
    }

//*******************************************************

    /**
     * Pointer to no particular type.
     */
    public static class VoidPointer extends NativeObject implements Addressable, LongValue
    {
        /**
         * Holds a raw address with no target and no memory management.
         */
        public VoidPointer()
        {
            this(0);
        }

        public VoidPointer(long value)
        {
            // The value lives in a LongMemory at offset 0, which keeps a full long whatever
            // POINTER_SIZE is.
            super(new LongMemory(), 0);
            setValue(value);
        }

        /**
         * Copy constructor
         * @param ptr pointer to copy
         */
        private VoidPointer(VoidPointer ptr)
        {
            this(ptr.getValue());
        }

        public final int size()
        {
            return POINTER_SIZE;
        }

        public final void writeTo(BufferAccessor accessor, int offset, boolean toNative)
        {
            accessor.writePointer2(offset, getValue());
        }

        public final void readFrom(BufferAccessor accessor, int offset, boolean toNative)
        {
            setValue(accessor.readPointer2(offset));
        }

        /**
         * Creates the copy of the pointer.
         *
         * @return the pointer copy
         */
        public Object clone()
        {
            return new VoidPointer(this);
        }

        public final void setValue(long value)
        {
            getBuffer().writePointer2(getOffset(), value);
        }

        public final long getValue()
        {
            return getBuffer().readPointer2(getOffset());
        }

        public final boolean isNull()
        {
            return getValue() == 0;
        }

        public boolean equals(Object o)
        {
            if (!(o instanceof VoidPointer)) {
                return false;
            }

            return (this.getValue() == ((VoidPointer)o).getValue());
        }

        public int hashCode()
        {
            // Keeps only the low 32 bits; equal values still give equal hashes.
            return (int) getValue();
        }

        public String toString()
        {
            // For example, the value 4096 prints as "(void*)0x1000".
            return "(void*)0x" + Long.toHexString(getValue());
        }
    }

//*******************************************************

    /**
     * This pointer is used for references storing only.
     */
    public final static class ReferenceOnlyPointer extends Pointer
    {
        /**
         * Copy constructor.
         *
         * @param ptr pointer to copy
         */
        private ReferenceOnlyPointer(Pointer ptr)
        {
            super(ptr);
        }

        public final Object clone()
        {
            return new ReferenceOnlyPointer(this);
        }

        public final void writeTo(BufferAccessor dest, int offset, boolean isNative)
        {
            // On the non-native path only the address is written; no target data is copied.
            if(isNative) {
                super.writeTo(dest, offset, isNative);
            } else {
                writeAddress(dest, offset);
            }
        }

        public final void write(BufferAccessor dest, int offset, boolean isNative)
        {
            if(!isNative) {
                writeAddress(dest, offset);
            } else {
                acceptRead(isNative);
            }
        }

        public final void read(BufferAccessor src, int offset, boolean isNative)
        {
            if(!isNative) {
                acceptWrite(isNative);
            } else {
                // After reading the address, the target is given freshly allocated memory of its
                // own size instead of the native block.
                readAddress(src, offset);
                NativeObject target = resolveTarget();
                if (target != null) {
                    Memory memory = BufferFactory.getInstance().allocateMemory(target.size());
                    target.assign(memory, 0, false);
                }
            }
        }
    }
//*******************************************************

}
