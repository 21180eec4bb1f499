package com.jniwrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pointer to a parameter object.
 */
public class ObjectPointer extends Parameter implements PointerType {

  private static final Logger logger = LoggerFactory.getLogger(ObjectPointer.class);

  /**
   * Size of this pointer.
   */
  public static final int POINTER_SIZE = PlatformContext.getPointerLength();
  /**
   * The parameter whose bytes live in the native block at handle. It is null only while nullValue
   * is true, because setTarget forces nullValue on for a null target.
   */
  private Parameter target;

  // defers target writing until getTarget() when a target class is set
  private boolean deferred = false;

  /**
   * True means the pointer transfers address 0. When this is false, target is never null, which
   * readPointerValue and readTarget rely on.
   */
  private boolean nullValue;
  /**
   * Native block holding the target's bytes. readPointerValue allocates it lazily, and
   * writePointerValue attaches it to a foreign address. It is dropped when the target changes to
   * one of a different size.
   */
  private Memory handle;
  /**
   * When set, a non-zero address read with no target builds one through the class's no-arg
   * constructor, and reading the target is postponed to getTarget().
   */
  private Class targetClass = null;

  /**
   * readTarget, used when this pointer is written out, applies READ_OPERATION. writeTarget, used
   * when it is read in, applies WRITE_OPERATION.
   */
  private static final PointerOperation READ_OPERATION = new StandardArgumentTransfer();
  private static final PointerOperation WRITE_OPERATION = new ReverseArgumentTransfer();

  /**
   * Constructs new pointer to gigven parameter.
   *
   * @param target parameter the pointer refers to.
   */
  public ObjectPointer(Parameter target)
  {
    this(target, false);
  }

  /**
   * Constructs new pointer to the specified parameter.
   *
   * @param target parameter the pointer refers to.
   * @param allowNull if <code>true</code>, the pointer is NULL until a non-zero address is read.
   */
  public ObjectPointer(Parameter target, boolean allowNull) {
    super(new AbstractMemoryAccessor(), 0);
    setTarget(target, allowNull);
  }

  /**
   * Constructs new pointer to the specified parameter referred by source pointer.
   * @param source source pointer instance
   */
  private ObjectPointer(ObjectPointer source) {
    // The clone shares the source's target object and starts with no handle, so it gets its own
    // block on its first write. A NULL source gives a NULL clone.
    this(source.nullValue ? null : source.target, source.nullValue);
    // Copied after construction so that even a NULL clone can build its target on the next
    // non-zero read.
    targetClass = source.targetClass;
  }

  /**
   * Returns parameter pointer refers to.
   *
   * @return parameter this pointer refers to.
   */
  public final Parameter getTarget() {
    // With a target class, readValue only records the address. The target is filled from that
    // memory here, on first access, once per read.
    if (deferred) {
      writeTarget(false);
      deferred = false;
    }
    return target;
  }

  /**
   * Sets target for pointer.
   *
   * @param target    The target to set
   * @param allowNull If true, or if the target is null, the pointer is NULL.
   */
  private void setTarget(Parameter target, boolean allowNull) {
    // Reassigning the same target keeps the handle; only nullValue is recomputed.
    if (this.target != target) {
      // A new target of the same size keeps the existing block. Any other change drops it so the
      // next write allocates the right size.
      if (handle != null && this.target != null && target != null && this.target.getSize() == target.getSize()) {
        Memory memory = BufferFactory.getFactory().createMemory(this.target.getSize());
        this.target.writeValue(memory, 0, false);
        this.target.writeDelegate(memory, 0, true);
      }
      else {
        handle = null;
      }
      this.target = target;
    }
    // Example: setTarget(null, false) still leaves the pointer NULL.
    nullValue = (allowNull || this.target == null);
  }

  /**
   * {@inheritDoc}
   */
  public final int getSize() {
    return POINTER_SIZE;
  }

  /**
   * @throws java.lang.UnsupportedOperationException
   * @see com.jniwrapper.Parameter#readFrom(byte[], int)
   */
  public final void readFrom(byte[] src, int offset) {
    // A pointer has no byte-array form; it moves only through MemoryAccessor buffers.
    throw new UnsupportedOperationException();
  }

  /**
   * @throws java.lang.UnsupportedOperationException
   * @see com.jniwrapper.Parameter#writeTo(byte[], int)
   */
  public final void writeTo(byte[] dst, int offset) {
    throw new UnsupportedOperationException();
  }

  /**
   * Returns a copy of this pointer.
   *
   * @return a clone of this AbstractParameter instance
   * @see Parameter#clone()
   */
  public Object clone() {
    return new ObjectPointer(this);
  }

  private long getAddressValue() {
    // Address 0 stands for NULL, both when flagged null and before any block exists.
    return (nullValue || handle == null) ? 0 : handle.getAddress();
  }

  /**
   * @see Parameter#writeValue(MemoryAccessor, int, boolean)
   */
  public void writeValue(MemoryAccessor buffer, int offset, boolean nested) {
    // The address is written first so the block exists before the target is copied into it.
    readPointerValue(buffer, offset);
    readTarget(nested);
  }

  protected final void readPointerValue(MemoryAccessor buffer, int offset) {
    if (!nullValue) {
      int size = target.getSize();
      if (handle == null) {
        handle = BufferFactory.getFactory().createMemory(size);
      } else {
        // A zero-size target keeps whatever block already exists instead of resizing it to zero.
        if (handle.getSize() != size && size != 0) {
          handle.resize(size);
        }
      }
    }
    buffer.writePointer(offset, getAddressValue());
  }

  /**
   * @see Parameter#readValue(MemoryAccessor, int, boolean)
   */
  public final void readValue(MemoryAccessor buffer, int offset, boolean nested) {
    writePointerValue(buffer, offset);
    // A read with a target class defers filling the target, because the target may only now have
    // been created from that class.
    if (targetClass != null) {
      deferred = true;
    } else {
      writeTarget(nested);
    }
  }

  protected final void writePointerValue(MemoryAccessor buffer, int offset) {
    long address = buffer.readPointer(offset);
    // A zero address only marks the pointer NULL. Target and handle are kept, so a later non-zero
    // read can reuse them.
    if (address == 0) {
      nullValue = true;
      return;
    }
    // Same address as the current block means nothing needs attaching. A NULL pointer reports 0
    // here, so it always goes on.
    if (address == getAddressValue()) {
      return;
    }
    // Instantiation failures are only logged; the null check below then throws.
    if (target == null && targetClass != null) {
      try {
        setTarget((Parameter)targetClass.newInstance(), false);
      } catch (InstantiationException e) {
        logger.error("", e);
      } catch (IllegalAccessException e) {
        logger.error("", e);
      }
    }
    if (target == null) {
      throw new IllegalStateException("Referenced object is not assigned.");
    }
    int size = target.getSize();
    nullValue = false;
    // Attaches to the native address rather than copying, so target transfers work on that memory
    // directly.
    handle = BufferFactory.getFactory().createMemory(address, size);
  }

  /**
   * True only when p's delegate storage is this exact buffer object at this offset; buffers
   * compare by identity.
   */
  static boolean matches(Parameter p, MemoryAccessor delegateBuffer, int delegateOffset) {
    return delegateBuffer == p.getDelegateBuffer() && delegateOffset == p.getDelegateOffset();
  }

  /**
   * @see Parameter#readIndirect(MemoryAccessor, int, boolean)
   */
  public void readIndirect(MemoryAccessor buffer, int offset, boolean nested) {
    // A nested read only copies the target into the block and leaves the address slot alone.
    if (!nested) {
      super.readIndirect(buffer, offset, nested);
    } else {
      readTarget(nested);
    }
  }

  /**
   * @see Parameter#writeIndirect(MemoryAccessor, int, boolean)
   */
  public void writeIndirect(MemoryAccessor buffer, int offset, boolean nested) {
    // A non-nested call only fills the target from the block. A nested one rereads the address
    // from the buffer first.
    if (!nested) {
      writeTarget(false);
    } else {
      readValue(buffer, offset, true);
    }
  }

  /**
   * This methods invokes pointer operation in accordance with type of passed parameter.
   * <p/>
   * This methods should not be invoked manually unless developer is fully understands
   * what he does.
   *
   * @param operation pointer operation
   * @see Parameter#invokeOperation(PointerOperation, MemoryAccessor, int, boolean, boolean)
   * @see com.jniwrapper.PointerOperation#apply(ObjectPointer, com.jniwrapper.MemoryAccessor, int, boolean)
   * @see com.jniwrapper.PointerOperation#apply(com.jniwrapper.Parameter, com.jniwrapper.MemoryAccessor, int, boolean)
   */
  protected final void invokeOperation(PointerOperation operation, MemoryAccessor memoryBuffer, int offset, boolean writing, boolean byReference) {
    // Always dispatches to the ObjectPointer overload so the operation sees a pointer. The writing
    // flag is not passed on.
    operation.apply(this, memoryBuffer, offset, byReference);
  }

  /**
   * Reads target parameter from native buffer assigned to current pointer.
   */
  protected final void readTarget(boolean byReference) {
    if (!nullValue) {
      target.invokeOperation(READ_OPERATION, handle, 0, false, byReference);
    }
  }

  /**
   * Writes target to the native buffer assigned to current pointer.
   */
  protected final void writeTarget(boolean byReference) {
    if (!nullValue) {
      target.invokeOperation(WRITE_OPERATION, handle, 0, true, byReference);
    }
  }

  /**
   * @see Object#equals(Object)
   */
  public boolean equals(Object o) {
    // Pointers with a block on either side compare by address, so two NULL pointers with blocks
    // are equal. Pointers without blocks compare by target identity.
    if (o == null || !(o instanceof ObjectPointer)) {
      return false;
    }
    ObjectPointer other = (ObjectPointer)o;
    if (this.handle != null || other.handle != null) {
      long thisAddress = this.getAddressValue();
      long thatAddress = other.getAddressValue();
      return thisAddress == thatAddress;
    } else {
      return this.target == other.target;
    }
  }

  /**
   * Object pointer that transfers only the pointer value in non-nested transfers.
   */
  public static final class ManagedObjectPointer extends ObjectPointer {

    private ManagedObjectPointer(ObjectPointer source) {
      super(source);
    }

    /**
     * {@inheritDoc}
     */
    public final Object clone() {
      return new ManagedObjectPointer(this);
    }

    /**
     * A non-nested write passes only the address and does not copy the target into the block.
     */
    public final void writeValue(MemoryAccessor buffer, int offset, boolean nested) {
      if (nested) {
        super.writeValue(buffer, offset, nested);
      } else {
        readPointerValue(buffer, offset);
      }
    }

    public final void readIndirect(MemoryAccessor buffer, int offset, boolean nested) {
      if (!nested) {
        readPointerValue(buffer, offset);
      } else {
        readTarget(nested);
      }
    }

    public final void writeIndirect(MemoryAccessor buffer, int offset, boolean nested) {
      if (!nested) {
        writeTarget(nested);
      } else {
        // The address is read first, then the target gets a fresh block of its own size through
        // writeDelegate.
        writePointerValue(buffer, offset);
        Parameter target = getTarget();
        target.writeDelegate(BufferFactory.getFactory().createMemory(target.getSize()), 0, false);
      }
    }
  }

  /**
   * Represents native pointer instance associated with address (not just pointer to specific native object).
   *
   */
  public static class AddressPointer extends Parameter implements PointerType, LongValue {

    /**
     * Constructs new instance pointing to NULL.
     */
    public AddressPointer() {
      this(0L);
    }

    /**
     * Constructs new instance pointing to the address passed.
     *
     * @param value address this pointer refers to.
     */
    public AddressPointer(long value)
    {
      // The value lives in a single-long LongBuffer at offset 0, so setValue and getValue go
      // straight to it.
      super(new LongBuffer(), 0);
      setValue(value);
    }

    private AddressPointer(AddressPointer pointer) {
      this(pointer.getValue());
    }

    /**
     * {@inheritDoc}
     */
    public final int getSize() {
      return POINTER_SIZE;
    }

    /**
     * {@inheritDoc}
     */
    public final void writeValue(MemoryAccessor buffer, int offset, boolean nested) {
      buffer.writePointer(offset, getValue());
    }

    /**
     * {@inheritDoc}
     */
    public final void readValue(MemoryAccessor buffer, int offset, boolean nested) {
      setValue(buffer.readPointer(offset));
    }

    /**
     * {@inheritDoc}
     */
    public Object clone() {
      return new AddressPointer(this);
    }

    /**
     * {@inheritDoc}
     */
    public final void setValue(long address) {
      getDelegateBuffer().writePointer(getDelegateOffset(), address);
    }

    /**
     * {@inheritDoc}
     */
    public final long getValue() {
      return getDelegateBuffer().readPointer(getDelegateOffset());
    }

    /**
     * {@inheritDoc}
     */
    public final boolean isNull() {
      return getValue() == 0;
    }

    /**
     * {@inheritDoc}
     */
    public boolean equals(Object o) {
      if (!(o instanceof AddressPointer)) {
        return false;
      }
      long ptr = ((AddressPointer)o).getValue();
      return getValue() == ptr;
    }

    /**
     * {@inheritDoc}
     */
    public int hashCode() {
      // Keeps the low 32 bits; equal addresses still give equal hashes, as equals needs.
      return (int)getValue();
    }

    public String toString()
    {
      // Example: address 4096 prints as (void*)0x1000.
      return "(void*)" + "0x" + Long.toHexString(getValue());
    }

  }

}
