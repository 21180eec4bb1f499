package com.jniwrapper;

/**
 * A class to represent an array of the certain Parameters.
 */
public final class ArrayParameter extends Parameter implements Sized, ArrayAggregate {
    private int elementSize;
    private Parameter elementPrototype;
    private int totalSize;

    private ObjectPointer accessor = null;

    /**
     * Constructs a copy of the given array.
     */
    private ArrayParameter(ArrayParameter ap) {
        // The copy gets a clone of ap's element prototype and then the bytes of ap.
        this(ap.elementPrototype, ap.getElementCount());
        readFrom(toBytes(ap), 0);
    }

    /**
     * Constructs an array with elements of the inputted class
     * and with given length.
     */
    public ArrayParameter(Class elementType, int length) {
        this(instantiate(elementType), length);
    }

    private static Parameter instantiate(Class elementType) {
        try {
            // newInstance needs an accessible no-argument constructor, and any failure is rethrown
            // as NativeException.
            return (Parameter) elementType.newInstance();
        } catch (Exception e) {
            throw NativeException.wrap(e);
        }
    }

    /**
     * Constructs an array with the elements of the inputted prototype.
     */
    public ArrayParameter(Parameter prototype, int count) {
        // The buffer holds count elements of the prototype's size; for example, 3 elements of 4
        // bytes take 12.
        super(BufferFactory.getFactory().createMemory(prototype.getSize() * count), 0);

        elementPrototype = (Parameter) prototype.clone();
        elementSize = elementPrototype.getSize();
        totalSize = count * elementSize;
        // Every slot starts with the prototype's bytes.
        for (int i = 0; i < count; i++) {
            setElement(i, elementPrototype);
        }
    }

    private ArrayParameter(byte[] data, Class elementType) {
        super(BufferFactory.getFactory().createMemory(data.length), 0);

        elementPrototype = instantiate(elementType);
        elementSize = elementPrototype.getSize();
        // The size follows the data length, and getElementCount divides it by the element size.
        totalSize = data.length;

        readFrom(data, 0);
    }

    /**
     * Returns the class of the element.
     *
     * @return the class of the element
     */
    public final Class getElementClass() {
        return elementPrototype.getClass();
    }

    public final int getSize() {
        return totalSize;
    }

    public final Object clone() {
        return new ArrayParameter(this);
    }

    /**
     * Returns the element of this ArrayParameter at the given index position.
     *
     * @param pos given index position
     * @return the element of this ArrayParameter at the given index position
     */
    public final Parameter getElement(int pos) {
        // Callers keep pos below getElementCount(). Element pos starts at getDelegateOffset() + pos *
        // elementSize; for example, pos 2 with 4-byte elements starts 8 bytes in.
        Parameter result = (Parameter) elementPrototype.clone();
        result.readValue(getDelegateBuffer(), getDelegateOffset() + pos * elementSize, false);
        return result;
    }

    /**
     * Sets the value of the element at the given position.
     *
     * @param pos  given position
     * @param element Parameter containing data
     */
    public final void setElement(int pos, Parameter element) {
        element.writeValue(getDelegateBuffer(), getDelegateOffset() + pos * elementSize, false);
    }

    public final void writeValue(MemoryAccessor ma, int offset, boolean passByRef) {
        // Copies the whole array through a temporary array of totalSize bytes.
        byte[] data = new byte[totalSize];

        getDelegateBuffer().readByteArray(getDelegateOffset(), data, 0, totalSize);
        ma.writeByteArray(offset, data, 0, totalSize);
    }

    public final void readValue(MemoryAccessor ma, int offset, boolean passByRef) {
        byte[] data = new byte[totalSize];

        ma.readByteArray(offset, data, 0, totalSize);
        getDelegateBuffer().writeByteArray(getDelegateOffset(), data, 0, totalSize);
    }

    protected final int getStorageSize() {
        return getAccessor().getStorageSize();
    }

    /**
     * Returns the count of the elements in the given array.
     *
     * @return quantity of elements in ArrayParameter
     */
    public final int getElementCount() {
        // Integer division: 12 bytes of 4-byte elements give 3.
        return totalSize / elementSize;
    }

    public final int getElementSize() {
        return elementSize;
    }

    /**
     * Returns an array containing all elements in the ArrayParameter
     *
     * @return an array containing all elements in the ArrayParameter
     */
    public final Parameter[] getElements() {
        int count = getElementCount();
        Parameter[] result = new Parameter[count];
        for (int i = 0; i < count; i++) {
            result[i] = getElement(i);
        }

        return result;
    }

    protected final Parameter getPassedParameter() {
        return getAccessor();
    }

    private ObjectPointer getAccessor() {
        // Created once and reused on later calls.
        if (accessor == null) {
            accessor = new ObjectPointer(this);
        }
        return accessor;
    }

    final void readNested(MemoryAccessor ma, int offset, boolean passByRef) {
        // Only by-value copies go through the accessor; by-reference copies do nothing here.
        if (! passByRef) {
            getAccessor().readIndirect(ma, offset, false);
        }
    }

    final void writeNested(MemoryAccessor ma, int offset, boolean passByRef) {
        // By reference uses the superclass path, while by value goes through the accessor.
        if (passByRef) {
            super.writeIndirect(ma, offset, passByRef);
        } else {
            getAccessor().writeIndirect(ma, offset, false);
        }
    }

    public final int getUnitSize() {
        // Creates element 0 on each call just to measure it.
        return getElement(0).getSize();
    }

}
