package com.jniwrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class implements parameter representing pointer.
 * <p>
 * This parameter holds Parameter, which is pointed to. Use getParameter() for
 * retrieving the Parameter which Pointer refers to.
 * </p>
 */
public class Pointer extends Parameter implements PointerParameter {

    private static final Logger logger = LoggerFactory.getLogger(Pointer.class);
    /**
     * Pointer length.
     */
    public static final int size = PlatformContext.getPointerLength();
    /**
     * Read performer is used by readBack and write performer by writeBack. Both are shared by
     * every pointer.
     */
    private static final IOPerformer readPerformer = new ParameterIOPerformer();
    private static final IOPerformer writePerformer = new DefaultIOPerformer();

    private Parameter target;
    private MemoryBuffer buffer;
    private Class referenceClass = null;
    private boolean isNull;
    /**
     * Set when writeToBuffer defers the write back because a reference class is set. Cleared by
     * getParameter once the write back has run.
     */
    private boolean pendingDetach = false;

    public Pointer(Parameter parameter) {
        this(parameter, false);
    }

    /**
     * Constructor that initializes pointer with parameter its buffer pointing data to.
     * @param parameter
     * @param nullChecked when 'true' pointer is set to null.
     */
    public Pointer(Parameter parameter, boolean nullChecked) {
        // The pointer itself sits on the shared NullBuffer at offset 0. The target's memory is
        // held in buffer, which allocateBuffer creates when first needed.
        super(NullBuffer.getInstance(), 0);
        setParameter(parameter, nullChecked);
    }

    public Pointer(Pointer pointer) {
            // A null source gives a null target, so the copy is null too. The reference class is
            // copied so that deferred write back behaves the same.
            this(pointer.isNull ? null : pointer.target, pointer.isNull);
            referenceClass = pointer.referenceClass;
    }

    /**
     * Method returns Pointer target.
     *
     * @return Parameter set as Pointer target.
     */
    public Parameter getParameter() {
        // Finishes a write back deferred by writeToBuffer, so the caller gets the target as
        // updated from native memory.
        if (pendingDetach) {
            writeBack(false);
            pendingDetach = false;
        }
        return target;
    }

    /**
     * Method sets pointer target.
     *
     * @param parameter Parameter for Pointer's target.
     * @param isNull	When 'true' pointer is set to null.
     */
    private void setParameter(Parameter parameter, boolean isNull) {
        if (target != parameter) {
            // When old and new targets have the same native size, the new target reuses the
            // buffer. The old target first moves onto a fresh copy of its data so the two no
            // longer share memory. Otherwise the buffer is dropped and allocateBuffer makes a new
            // one.
            if (buffer != null && target != null && parameter != null && target.getNativeSize() == parameter.getNativeSize()) {
                // keep the allocated buffer and move the old target onto a copy of its data
                MemoryBuffer newBuffer = DataBufferFactory.getInstance().allocateMemory(target.getNativeSize());
                target.readFromBuffer(newBuffer, 0, false);
                target.setBuffer(newBuffer, 0, true);
            } else {
                this.buffer = null;
            }
            this.target = parameter;
        }
        // A null parameter always makes the pointer null, whatever the flag says.
        this.isNull = isNull || parameter == null;
    }

    /**
     * Method returns 'true' if Pointer is set to null.
     *
     * @return null state of the pointer.
     */
    public final boolean isNull() {
        return isNull;
    }

    /**
     * Method sets Pointer null state.
     *
     * @param aNull null state of the pointer.
     */
    public final void setNull(boolean aNull) {
        this.isNull = aNull;
    }

    public final int getNativeSize() {
        return size;
    }

    public final void readFromBytes(byte[] bytes, int index) {
        throw new UnsupportedOperationException();
    }

    public final void writeToBytes(byte[] bytes, int index) {
        throw new UnsupportedOperationException();
    }

    public Object clone() {
        return new Pointer(this);
    }

    public final long getAddress2() {
        // A null pointer, or one with no buffer yet, gives address 0.
        return isNull || buffer == null ? 0 : buffer.getAddress();
    }

    public void readFromBuffer(DataBuffer dataBuffer, int offset, boolean calledViaInvoke) {
        readFromBuffer(dataBuffer, offset);

        // Order matters: the address is written first, which allocates the buffer, and only then
        // is the target copied into it.
        readBack(calledViaInvoke);
    }

    /**
     * Method allocates memory for the target and writes its address
     * to <code>buffer</code> at <code>offset</code>.
     */
    public void readFromBuffer(DataBuffer buffer, int offset) {
        // Allocation must come first, or getAddress2 returns 0 for a pointer whose buffer does not
        // exist yet.
        allocateBuffer();
        buffer.writePointer(offset, getAddress2());
    }

    public void writeToBuffer(DataBuffer buffer, int offset, boolean calledViaInvoke) {

        // readAddress may swap in a buffer attached at the returned address, so the write back
        // reads from that memory.
        this.readAddress(buffer, offset);

        // With a reference class the write back is deferred until the target is requested
        if (referenceClass != null) {
            pendingDetach = true;
            return;
        }

        writeBack(calledViaInvoke);
    }

    /**
     * Method reads new address from the buffer.
     *
     */
    public void readAddress(DataBuffer buffer, int offset) {
        long address = buffer.readPointer(offset);
        // A zero address marks the pointer null and leaves target and buffer as they are.
        // writeBack then does nothing.
        if (address == 0) {
            isNull = true;
            return;
        }

        // if function returned pointer with different address
        // we should allocate buffer with new address
        if (address != getAddress2()) {
            // With no target but a reference class, a new instance becomes the target.
            // Instantiation errors are only logged and then end in the IllegalStateException
            // below.
            if (target == null && referenceClass != null) {
                try {
                    setParameter((Parameter) referenceClass.newInstance(), false);
                } catch (InstantiationException e) {
                    logger.error("", e);
                } catch (IllegalAccessException e) {
                    logger.error("", e);
                }
            }
            if (target == null) {
                throw new IllegalStateException("Referenced object is not assigned.");
            }
            // The attached memory gets the target's native size. The previous buffer is replaced.
            attach(address, this.target.getNativeSize());
        }
    }

    /**
     * Attaches buffer to the provided memory chunk.
     * @param address
     * @param size
     */
    public void attach(long address, int size) {
        isNull = false;
        buffer = DataBufferFactory.getInstance().allocateMemoryAt(address, size);
    }

    public void readOutput(DataBuffer dataBuffer, int offset, boolean calledViaInvoke) {
        if (calledViaInvoke) {
            readBack(calledViaInvoke);
        } else {
            super.readOutput(dataBuffer, offset, calledViaInvoke);
        }
    }

    public void writeOutput(DataBuffer dataBuffer, int offset, boolean calledViaInvoke) {
        if (calledViaInvoke) {
            writeToBuffer(dataBuffer, offset, true);
        } else {
            writeBack(false);
        }
    }

    /*
	 * Allocate buffer of an appropriate size.
	 */
	public final void allocateBuffer() {
		// never allocate buffer for null pointers
		if (isNull) {
			return;
		}

		// allocate buffer for parameter
		int neededSize = target.getNativeSize();
		// First allocation uses the target's current size.
		if (buffer == null) {
			buffer = DataBufferFactory.getInstance().allocateMemory(neededSize);
			return;
		}
		// resize an existing buffer when the target size has changed
		if (buffer.getSize() != neededSize && neededSize != 0) {
			buffer.resize(neededSize);
		}
	}

    /**
     * Lets the performer handle this pointer.
     */
    public final void perform(IOPerformer performer, DataBuffer dataBuffer, int offset,
                              boolean writeToBuffer, boolean calledViaInvoke) {
        // The writeToBuffer flag is not passed on to the performer.
        performer.performPointer(this, dataBuffer, offset, calledViaInvoke);
    }

    /**
     * Applies the read performer to the target unless the pointer is null.
     */
    public final void readBack(boolean calledViaRemoteInvocation) {
        if (!isNull) {
            // The target works on the pointer's own buffer at offset 0. readBack copies into it
            // and writeBack copies out of it.
            target.perform(readPerformer, buffer, 0, false, calledViaRemoteInvocation);
        }
    }

    public static boolean isBoundTo(Parameter parameter, DataBuffer buffer, int offset) {
        // Compares buffer identity and offset, not memory contents.
        if (buffer == parameter.getBuffer() && offset == parameter.getOffset()) {
            return true;
        }
        return false;
    }

    /**
     * Applies the write performer to the target unless the pointer is null.
     */
    public void writeBack(boolean calledViaRemoteInvocation) {
        if (!isNull) {
            target.perform(writePerformer, buffer, 0, true, calledViaRemoteInvocation);
        }
    }

    /**
     * Two pointers are equal if they point at the same data.
     *
     * @param o pointer for comparison
     * @return true if objects point to the same address or, when neither has a buffer,
     *         to the same target; false otherwise.
     */
    public boolean equals(Object o) {
        if (o != null && o instanceof Pointer) {
            Pointer test = (Pointer) o;
            // Pointers without buffers are compared by target identity. Otherwise addresses are
            // compared, so every null pointer counts as address 0.
            if (this.buffer == null && test.buffer == null) {
                return this.target == test.target;
            } else {
                return getAddress2() == test.getAddress2();
            }
        }
        return false;
    }

    public int hashCode() {
        // Based on the address only, so pointers that compare equal always share a hash code.
        long address = getAddress2();
        return (int) (address ^ (address >>> 32));
    }

    /**
     * Untyped pointer (void*) holding a raw address value.
     */
    public static class Void extends Parameter implements IntegerParameter, PointerParameter {
        /**
         * A new untyped pointer holds address 0.
         */
        public Void() {
            this(0);
        }

        private Void(long value) {
            // The address lives in a LongValueBuffer at offset 0 and is Pointer.size bytes wide.
            super(new LongValueBuffer(), 0);
            setValue(value);
        }

        private Void(Void pointer) {
            this(pointer.getValue());
        }

        //--------------------------------------------------------------------

        public final int getNativeSize() {
            return Pointer.size;
        }

        public final void readFromBuffer(DataBuffer dataBuffer, int offset, boolean calledViaInvoke) {
            // readFromBuffer writes this address into dataBuffer. writeToBuffer does the reverse and
            // replaces the address.
            dataBuffer.writePointer(offset, getValue());
        }

        public final void writeToBuffer(DataBuffer dataBuffer, int offset, boolean calledViaInvoke) {
            setValue(dataBuffer.readPointer(offset));
        }

        public Object clone() {
            return new Void(this);
        }

        public final void setValue(long value) {
            getBuffer().writePointer(getOffset(), value);
        }

        /**
         * @return long representing an address value.
         */
        public final long getValue() {
            return getBuffer().readPointer(getOffset());
        }

        /**
         * Two pointers are equal if they hold the same address.
         *
         * @param o pointer for comparison
         * @return true if objects hold the same address; false otherwise.
         */
        public boolean equals(Object o) {
            if (!(o instanceof Void)) {
                return false;
            }
            return getValue() == ((Void) o).getValue();
        }

        public int hashCode() {
            // Keeps only the low 32 bits. For example 0x100000010 and 0x10 both hash to 16, which
            // still agrees with equals.
            return (int) getValue();
        }

        public String toString() {
            // For example, address 255 prints as "(void*)0xff".
            return "(void*)0x" + Long.toHexString(getValue());
        }


    }

    /**
     * Output-only variant of Pointer: on invoked calls the target gets
     * fresh memory after the returned address is read.
     */
    public static class OutOnly extends Pointer {

        private OutOnly(Pointer pointer) {
            super(pointer);
        }

        public Object clone() {
            return new OutOnly(this);
        }

        public final void readFromBuffer(DataBuffer dataBuffer, int offset, boolean calledViaInvoke) {
            // Invoked calls copy the target's data as well. Other calls only write the address.
            if (calledViaInvoke) {
                super.readFromBuffer(dataBuffer, offset, calledViaInvoke);
            } else {
                readFromBuffer(dataBuffer, offset);
            }
        }

        public final void readOutput(DataBuffer dataBuffer, int offset, boolean calledViaInvoke) {
            if (calledViaInvoke) {
                readBack(calledViaInvoke);
            } else {
                readFromBuffer(dataBuffer, offset);
            }
        }

        public final void writeOutput(DataBuffer dataBuffer, int offset, boolean calledViaInvoke) {
            if (calledViaInvoke) {
                // After the returned address is read, the target gets its own newly allocated buffer
                // of its native size. getParameter first runs any write back that is still pending.
                readAddress(dataBuffer, offset);
                Parameter parameter = getParameter();
                DataBuffer buffer = DataBufferFactory.getInstance().allocateMemory(parameter.getNativeSize());
                parameter.setBuffer(buffer, 0, false);
            } else {
                writeBack(calledViaInvoke);
            }
        }
    }

    /**
     * Constant variant of Pointer: on invoked calls the referenced data
     * is not read back from the output.
     */
    public static class Const extends Pointer {
        private Const(Pointer pointer) {
            super(pointer);
        }

        public Object clone() {
            return new Const(this);
        }

        /**
         * On invoked calls only the buffer is allocated and the address written. The target's data is
         * not copied into the pointed memory.
         */
        public final void readFromBuffer(DataBuffer dataBuffer, int offset, boolean calledViaInvoke) {
            if (!calledViaInvoke) {
                super.readFromBuffer(dataBuffer, offset, calledViaInvoke);
            } else {
                readFromBuffer(dataBuffer, offset);
            }
        }

        public final void readOutput(DataBuffer dataBuffer, int offset, boolean calledViaInvoke) {
            // On invoked calls the pointed data is never copied back into the target.
            if (calledViaInvoke) {
                return; // buffer cannot be changed by function
            }
            readFromBuffer(dataBuffer, offset, calledViaInvoke);
        }

        public final void writeOutput(DataBuffer dataBuffer, int offset, boolean calledViaInvoke) {
            // Outside invoked calls there is no write back at all.
            if (calledViaInvoke) {
                super.writeOutput(dataBuffer, offset, calledViaInvoke);
            }
        }
    }
}
