package com.jniwrapper;

/**
 * C-array type.
 */

public final class NativeArray extends Parameter implements ResizableParameter {

    private Parameter elementType;
    private int size;
    private int elementSize;
    private Pointer pointer = null;

    /**
     * The copy gets its own memory block holding the source's bytes. The element type is
     * re-created from its class through the no-argument constructor, so only the class of the
     * source's prototype carries over.
     */
    private NativeArray(NativeArray source) {
        this(Parameter.toBytes(source), source.elementType.getClass());
    }

    /**
     * Constructs a new NativeArray with the given parameters.
     *
     * @param elementType   element instance type.
     * @param numberOfItems number of elements.
     * @throws CloneNotSupportedException if the element instance does not support clone() method.
     */
    public NativeArray(Class elementType, int numberOfItems) throws CloneNotSupportedException {
        this(instantiate(elementType), numberOfItems);
    }

    /**
     * The class needs an accessible no-argument constructor and must be a Parameter. Any failure,
     * including the cast, goes to NativeException.wrap, and the result is thrown.
     */
    private static Parameter instantiate(Class elementClass) {
        try {
            return (Parameter) elementClass.newInstance();
        } catch (Exception e) {
            throw NativeException.wrap(e);
        }
    }

    /**
     * Constructs a NativeArray with the given parameters.
     *
     * @param elementType   an element of array.
     * @param numberOfItems number of elements.
     * @throws CloneNotSupportedException if elementType does not support clone() method.
     */
    public NativeArray(Parameter elementType, int numberOfItems) throws CloneNotSupportedException {
        // Memory is sized from the caller's element before it is cloned. For example, 10 items of
        // a 4-byte element give a 40-byte block, and zero items give an empty block.
        super(MemoryBlockFactory.getInstance().allocate(elementType.getSize() * numberOfItems), 0);

        // The prototype is cloned so later changes to the caller's element do not reach this
        // array.
        this.elementType = (Parameter) elementType.clone();
        this.elementSize = this.elementType.getSize();
        size = numberOfItems * elementSize;

        // Every slot starts as a copy of the prototype's value.
        for (int element = 0; element < numberOfItems; element++) {
            setElement(element, this.elementType);
        }

    }

    /**
     * The size is the byte count as given. If it is not a multiple of the element size, getLength
     * rounds down.
     */
    private NativeArray(byte[] bytes, Class elementClass) {
        super(MemoryBlockFactory.getInstance().allocate(bytes.length), 0);
        elementType = instantiate(elementClass);
        elementSize = elementType.getSize();
        size = bytes.length;
        readBytes(bytes, 0);
    }

    /**
     * Returns the Class of element.
     *
     * @return a Class of element
     */
    public final Class getElementClass() {
        return elementType.getClass();
    }

    /**
     * Returns the byte size of array.
     *
     * @return byte size
     */
    public final int getSize() {
        return size;
    }

    /**
     * Creates a copy of the given NativeArray.
     *
     * @return a copy of this NativeArray.
     */
    public final Object clone() {
        return new NativeArray(this);
    }

    /**
     * Returns the element with given index.
     *
     * @param index index of an element that should be returned
     * @return element with the given index
     */
    public final Parameter getElement(int index) throws CloneNotSupportedException {
        // Each call returns a fresh clone read from the slot. The offset is getOffset() + index *
        // elementSize, so index 3 with 8-byte elements reads at offset 24.
        Parameter result = (Parameter) elementType.clone();
        result.read(getBuffer(), getOffset() + index * elementSize, false);

        return result;
    }

    /**
     * Sets the <code>Parameter</code> to the place with given index.
     *
     * @param index     index of the place where the <code>Parameter</code> should be set
     * @param parameter the <code>Parameter</code> to be set
     */
    public final void setElement(int index, Parameter parameter) {
        // The parameter writes its own bytes into the slot at the same offset rule as getElement.
        parameter.write(getBuffer(), getOffset() + index * elementSize, false);
    }

    /**
     * Returns array length.
     *
     * @return array length
     */
    public final int getLength() {
        // Integer division: a size of 40 with 8-byte elements gives 5.
        return size / elementSize;
    }

    /**
     * Returns array of elements.
     *
     * @return array of elements
     */
    public final Parameter[] getElements() throws CloneNotSupportedException {
        int itemCount = getLength();
        Parameter[] result = new Parameter[itemCount];
        for (int i = 0; i < itemCount; i++) {
            result[i] = getElement(i);
        }
        return result;
    }

    /**
     * Writes the data of this array into the given <code>Buffer</code> (native memory).
     *
     * @param buffer   the <code>Buffer</code> in which the data should be saved to
     * @param offset   offset in the buffer from where the data should be saved
     * @param reversed not used by arrays
     */
    public final void write(Buffer buffer, int offset, boolean reversed) {
        // The size bytes are copied through a temporary array. The reversed flag has no effect on
        // arrays.
        byte[] sourceBytes = new byte[size];

        getBuffer().readByteArray(getOffset(), sourceBytes, 0, size);
        buffer.writeByteArray(offset, sourceBytes, 0, size);
    }

    /**
     * Reads the data stored in the buffer (native memory) at the specified position.
     *
     * @param buffer   the <code>Buffer</code> from which a value will be read
     * @param offset   the offset in the buffer from where the value should be read
     * @param reversed not used by arrays
     */
    public final void read(Buffer buffer, int offset, boolean reversed) {
        // This is the mirror of write: size bytes from the buffer replace this array's contents.
        byte[] sourceBytes = new byte[size];

        buffer.readByteArray(offset, sourceBytes, 0, size);
        getBuffer().writeByteArray(getOffset(), sourceBytes, 0, size);
    }

    /**
     * Sets the length of the array to the specified value.
     *
     * @param length the array length to be set
     */
    public final void setLength(int length) {
        // Only the byte count changes. The memory block allocated in the constructor keeps its
        // size.
        size = length * elementSize;
    }

    protected final int getAlignedSize() {
        return getPointer().getAlignedSize();
    }

    /**
     * Returns a byte size of an array element.
     *
     * @return byte size of an array element
     */
    public final int getElementSize() {
        return elementSize;
    }

    protected final Parameter unwrap() {
        return getPointer();
    }

    /**
     * One Pointer is created lazily per array and reused for alignment, unwrapping and the
     * optional read/write paths.
     */
    private Pointer getPointer() {
        if (pointer == null)
            pointer = new Pointer(this);
        return pointer;
    }

    // Only the non-reversed case is written, through the pointer.
    final void writeOptionalDelegate(Buffer buffer, int offset, boolean reversed) {
        if (!reversed)
            getPointer().writeOptional(buffer, offset, false);
    }

    // The reversed case is read by the superclass, the other through the pointer.
    final void readOptionalDelegate(Buffer buffer, int offset, boolean reversed) {
        if (reversed)
            super.readOptional(buffer, offset, reversed);
        else
            getPointer().readOptional(buffer, offset, false);
    }
}
