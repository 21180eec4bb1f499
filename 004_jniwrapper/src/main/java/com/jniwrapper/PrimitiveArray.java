package com.jniwrapper;

/**
 * Array of homogenious primitive fixed-length data.
 *
 * @see com.jniwrapper.Parameter
 * @see com.jniwrapper.ArrayParameter
 * @see com.jniwrapper.AlignmentAwareParameter
 */
public class PrimitiveArray extends Parameter implements AlignmentAwareParameter, ArrayParameter {
    private Parameter prototype;
    private Pointer pointer = null;
    private int elementSize;
    private int byteLength;

    private PrimitiveArray(PrimitiveArray array) {
        // The copy snapshots the source's current bytes and builds a new element instance. Its
        // length follows from the byte count.
        this(Parameter.toBytes(array), array.prototype.getClass());
    }

    /**
     * Constructor with parameters.
     *
     * @param elementClass class of the element parameter to be replicated into array
     * @param length       amount of replicas in the array.
     */
    public PrimitiveArray(Class elementClass, int length) {
		this(createElement(elementClass), length);
	}

    private static Parameter createElement(Class elementClass) {
        try {
            // The element class needs an accessible no-argument constructor. Any failure is
            // wrapped in FunctionExecutionException.
            return (Parameter) elementClass.newInstance();
        } catch (Exception e) {
            throw FunctionExecutionException.create(e);
        }
    }

    private PrimitiveArray(Parameter prototype, int length) {
        // Memory is sized from the passed prototype, e.g. 10 elements of 4 bytes give 40 bytes.
        super(DataBufferFactory.getInstance().allocateMemory(prototype.getNativeSize() * length), 0);

        // A clone is kept, so later changes to the caller's element do not affect getElement
        // results.
        this.prototype = (Parameter) prototype.clone();

        elementSize = this.prototype.getNativeSize();
        byteLength = length * elementSize;

        // Every slot starts out holding the prototype's value.
        for (int i = 0; i < length; i++) {
            setElement(i, this.prototype);
        }
    }

    private PrimitiveArray(byte[] bytes, Class elementClass) {
        super(DataBufferFactory.getInstance().allocateMemory(bytes.length), 0);

        this.prototype = createElement(elementClass);

        elementSize = this.prototype.getNativeSize();
        // If the byte count is not a multiple of the element size, getLength rounds down.
        byteLength = bytes.length;

        writeToBytes(bytes, 0);
    }

    /**
     * @return class of the array elements
     */
    public final Class getComponentType() {
        return prototype.getClass();
    }

    public final int getNativeSize() {
        return byteLength;
    }

    public Object clone() {
        return new PrimitiveArray(this);
    }

    /**
     * Creates a copy of the prototype filled with the element at the given index.
     *
     * @param index index of an element in the array
     * @return clone object of prototype initialized with given element of the array
     */
    public final Parameter getElement(int index) {
        Parameter element = (Parameter) prototype.clone();
        // An element starts at base offset plus index times element size, e.g. index 3 of 4-byte
        // elements starts 12 bytes in. The index is not bounds-checked here.
        element.writeToBuffer(getBuffer(), getOffset() + index * elementSize, false);
        return element;
    }

    /**
     * Stores the content of the object in the corresponding element of the array.
     *
     * @param index index of an element in the array
     */
    public final void setElement(int index, Parameter element) {
        element.readFromBuffer(getBuffer(), getOffset() + index * elementSize, false);
    }

    public final int getLength() {
        // For example, 40 bytes of 4-byte elements gives length 10.
        return byteLength / elementSize;
    }

    public final Parameter[] getElements() {
        final int length = getLength();
        Parameter[] params = new Parameter[length];
        for (int i = 0; i < length; i++) {
            params[i] = getElement(i);
        }
        return params;
    }

    public final void readFromBuffer(DataBuffer dataBuffer, int offset, boolean calledViaInvoke) {
        byte[] bytes = new byte[byteLength];
        // Exactly byteLength bytes are copied, from this array into dataBuffer. writeToBuffer
        // copies the other way.
        getBuffer().readByteArray(getOffset(), bytes, 0, byteLength);
        dataBuffer.writeByteArray(offset, bytes, 0, byteLength);
    }

    public final void writeToBuffer(DataBuffer dataBuffer, int offset, boolean calledViaInvoke) {
        byte[] bytes = new byte[byteLength];
        dataBuffer.readByteArray(offset, bytes, 0, byteLength);
        getBuffer().writeByteArray(getOffset(), bytes, 0, byteLength);
    }

    public final void setLength(int length) {
        // Only the logical length changes. The buffer is not reallocated.
        byteLength = length * elementSize;
    }

    public final int getAlignedSize() {
        // Aligned size and self come from a lazily created Pointer, so the array is handled
        // through its address.
        return getPointer().getAlignedSize();
    }

    public final int getSize() {
        return elementSize;
    }

    public final int getAlignment() {
        // Alignment is the native size of element 0.
        return getElement(0).getNativeSize();
    }

    public final Parameter getSelf() {
        return getPointer();
    }

    private Pointer getPointer() {
        if (pointer == null) {
            pointer = new Pointer(this);
        }
        return pointer;
    }

    public final void readThrough(DataBuffer dataBuffer, int offset, boolean calledViaInvoke) {
        // Reads through the pointer only outside invoked calls.
        if (!calledViaInvoke)
            getPointer().readOutput(dataBuffer, offset, false);
    }

    public final void writeThrough(DataBuffer dataBuffer, int offset, boolean calledViaInvoke) {
        if (calledViaInvoke)
            super.writeOutput(dataBuffer, offset, calledViaInvoke);
        else
            getPointer().writeOutput(dataBuffer, offset, false);
    }

}
