package com.jniwrapper;

/**
 * Homogeneous array of values. May contain any type of Parameter (including
 * another ArrayValue). The array can also be passed as a pointer to itself.
 */
public final class ArrayValue extends NativeObject implements SizeProvider, Container {
    private int byteSize;
    private int elementSize;
    private NativeObject prototype;
    private Pointer binding = null;

    private ArrayValue(ArrayValue source) {
        // The copy takes a snapshot of the source bytes in new memory. Its prototype is cloned
        // from the source prototype.
        this(source.prototype, source.getElementCount());
        readFrom(source.getBuffer(), source.getOffset(), false);
    }

    /**
     * Creates an array containing elements of the specified type.
     */
    public ArrayValue(Class elementClass, int elementsCount) {
        this(instantiate(elementClass), elementsCount);
    }

    private static NativeObject instantiate(Class elementClass) {
        NativeObject elementPrototype = null;
        try {
            // The element class needs an accessible no-arg constructor; failures are rethrown
            // unchecked.
            elementPrototype = (NativeObject) elementClass.newInstance();
        } catch (Exception e) {
            throw WrappedException.wrap(e);
        }
        return elementPrototype;
    }

    /**
     * Creates an array composed from the specified number of parameters being
     * clones of the specified prototype parameter.
     */
    public ArrayValue(NativeObject prototype, int elementsCount) {
        // The byte size is prototype.size() times elementsCount, so a count of 0 gives an empty
        // array.
        super(BufferFactory.getInstance().allocateMemory(prototype.size() * elementsCount), 0);

        this.prototype = (NativeObject) prototype.clone();
        elementSize = this.prototype.size();
        byteSize = elementsCount * elementSize;

        // fulfill the array with prototype elements
        for (int i = 0; i < elementsCount; i++) {
            // Each slot starts as a copy of the prototype's current value.
            setElement(i, this.prototype);
        }
    }

    private ArrayValue(byte[] bytes, Class elementClass) {
        super(BufferFactory.getInstance().allocateMemory(bytes.length), 0);
        prototype = instantiate(elementClass);
        elementSize = prototype.size();
        byteSize = bytes.length;
        readBytes(bytes, 0);
    }

    /**
     * Returns the class of this array elements.
     *
     * @return the class of this array elements
     */
    public final Class getElementClass() {
        return prototype.getClass();
    }

    /**
     * Returns the size of this array in bytes.
     */
    public final int size() {
        return byteSize;
    }

    /**
     * Returns a copy of this array.
     */
    public final Object clone() {
        return new ArrayValue(this);
    }

    /**
     * Returns the value of the specified array element.
     *
     * @param index index of the value to be retrieved
     * @return the array element specified by the index
     */
    public final NativeObject getElement(int index) {
        NativeObject clone = (NativeObject) prototype.clone();
        // Each call returns a fresh clone of the current bytes; changing it does not update the
        // array until setElement is called.
        clone.readFrom(getBuffer(), getOffset() + index * elementSize, false);
        return clone;
    }

    /**
     * Replaces the element at the specified position in this array with the
     * specified element.
     *
     * @param index index of element to replace
     * @param element element to be stored at the specified position
     */
    public final void setElement(int index, NativeObject element) {
        element.writeTo(getBuffer(), getOffset() + index * elementSize, false);
    }

    /**
     * Returns the count of the elements contained in this ArrayValue.
     */
    public final int getElementCount() {
        // e.g. 12 bytes of 4-byte elements gives 3.
        return byteSize / elementSize;
    }

    /**
     * Returns all elements of this array.
     */
    public final NativeObject[] getElements() {
        NativeObject[] elements = new NativeObject[getElementCount()];
        for (int i = 0; i < elements.length; i++) {
            elements[i] = getElement(i);
        }
        return elements;
    }

    /**
     * Writes this array to the buffer.
     */
    public final void writeTo(BufferAccessor buffer, int offset, boolean byValue) {
        byte[] bytes = new byte[byteSize];
        // byValue is ignored; the raw bytes are copied in both directions.
        getBuffer().readByteArrayRange(getOffset(), bytes, 0, byteSize);
        buffer.writeByteArrayRange(offset, bytes, 0, byteSize);
    }

    /**
     * Reads this array from the buffer.
     */
    public final void readFrom(BufferAccessor buffer, int offset, boolean byValue) {
        byte[] bytes = new byte[byteSize];
        buffer.readByteArrayRange(offset, bytes, 0, byteSize);
        getBuffer().writeByteArrayRange(getOffset(), bytes, 0, byteSize);
    }

    /**
     * Returns the aligned size of the pointer binding of this array.
     */
    protected final int getAlignedSize() {
        return getBinding().getAlignedSize();
    }

    /**
     * Returns the size of a single element.
     */
    public final int getSize2() {
        return elementSize;
    }

    /**
     * Returns the pointer binding of this ArrayValue.
     */
    protected final NativeObject resolve() {
        return getBinding();
    }

    private Pointer getBinding() {
        // Created once and reused, so by-reference reads, writes and aligned size all go through
        // the same Pointer.
        if (binding == null) {
            binding = new Pointer(this);
        }
        return binding;
    }

    final void readParam(BufferAccessor buffer, int offset, boolean byValue) {
        // By-value reads do nothing here.
        if (!byValue) {
            getBinding().read(buffer, offset, false);
        }
    }

    final void writeParam(BufferAccessor buffer, int offset, boolean byValue) {
        // By value the array bytes are written inline; otherwise only the pointer is written.
        if (byValue) {
            super.write(buffer, offset, byValue);
            return;
        }
        getBinding().write(buffer, offset, false);
    }

    public final int getSize() {
        // The size of one element, unlike size(), which is the whole array.
        return elementSize;
    }
}
