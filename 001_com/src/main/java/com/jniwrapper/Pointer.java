/*
 * Marshals a pointer to a target Parameter, keeping the target's data in a memory block that the
 * pointer owns or wraps. write makes sure the block exists and has the target's size, stores its
 * address in the caller's buffer, and then visits the target with readOperation against the block.
 * read loads an address, wraps that memory when it differs from the current block, and visits the
 * target with writeOperation. With targetClass set, that last step is deferred until getTarget.
 * PointerCopy changes which steps run for non-content writes, and VoidPointer carries a bare
 * address.
 */
package com.jniwrapper;

import com.teamdev.filewatch.Log;

/**
 * This class provides support for pointers.
 */
public class Pointer extends Parameter implements PointerAware
{
  private static final Log logger = Log.getLogger(Pointer.class);

  /**
   * Platform pointer width, also used as VoidPointer's size.
   */
  public final static int size = PlatformContext.getPointerLength();

  private static final Marshaller readOperation = new ParameterMarshaller();
  private static final Marshaller writeOperation = new PointerVisitor();

  private Parameter target;
  /**
   * Set by read when the target copy is deferred; getTarget clears it after running writeBack.
   */
  private boolean pendingWrite = false;
  /**
   * When true, no block is used, readTarget and writeBack do nothing, and address 0 is written.
   */
  private boolean nullTarget;
  private Sized buffer;    // provide attached block of memory to store object address
  /**
   * Lets loadAddress create a target with newInstance when a non-zero address arrives and no
   * target is assigned.
   */
  private Class targetClass = null;

  public Pointer(Parameter target)
  {
    this(target, false);
  }

  public Pointer(Parameter target, boolean nullTarget)
  {
    // The pointer keeps no value in its own storage; the address comes from the buffer field.
    super(SingletonAccessor.getInstance(), 0);
    setTarget(target, nullTarget);
  }

  private Pointer(Pointer pointer) throws CloneNotSupportedException
  {
    // Deep-copies the target unless the pointer is null, and carries targetClass over.
    this(pointer.nullTarget ? null : (Parameter)pointer.target.clone(), pointer.nullTarget);
    this.targetClass = pointer.targetClass;
  }

  public Parameter getTarget()
  {
    // Completes a read that was deferred because targetClass is set.
    if (pendingWrite)
    {
      writeBack(false);
      pendingWrite = false;
    }
    return target;
  }

  private void setTarget(Parameter target, boolean nullTarget)
  {
    if (this.target != target)
    {
      // When an equally sized target replaces one that already has a block, the old target gets
      // its own new block holding a copy of its current contents. The pointer's block is then kept
      // for the new target. In every other case the block is dropped and allocated again on the
      // next write.
      if ((buffer != null) && (this.target != null) && (target != null) && (this.target.getSize() == target.getSize()))
      {
        // it is essentially optimization to keep buffer
        final Sized b = MemoryBlockFactory.getInstance().allocate(this.target.getSize());
        this.target.write(b, 0, false);
        this.target.attach(b, 0, true);
      }
      else
      {
        buffer = null;
      }

      this.target = target;
    }
    // The pointer becomes null either on request or when there is no target.
    this.nullTarget = nullTarget || (target == null);
  }

  /**
   * Returns true if the target of this pointer is null.
   * @return booelan flag
   */
  public final boolean isNull()
  {
    return nullTarget;
  }

  public final int getSize()
  {
    return size;
  }

  /**
   * Operation is not supported for this type of parameter.
   */
  public final void writeBytes(byte[] bytes, int offset)
  {
    throw new UnsupportedOperationException();
  }

  /**
   * Operation is not supported for this type of parameter.
   */
  public final void readBytes(byte[] bytes, int offset)
  {
    throw new UnsupportedOperationException();
  }

  public Object clone() throws CloneNotSupportedException
  {
    return new Pointer(this);
  }

  protected final long getTargetAddress()
  {
    // Returns 0 both for a null pointer and before any block is bound.
    if (!nullTarget && buffer != null)
    {
      return buffer.getLongValue();
    }
    return 0L;
  }


  public void write(Buffer buffer, int offset, boolean contentOnly)
  {
    // bindAddress must run first so the block exists before the target is marshalled into it.
    bindAddress(buffer, offset);
    readTarget(contentOnly);
  }

  protected final void bindAddress(Buffer buffer, int offset)
  {
    if (!nullTarget)
    {
      final int targetSize = target.getSize();
      // The block is allocated on first use and resized when the target's size changes; for
      // example, growing from 4 to 8 bytes resizes it to 8. A target size of 0 keeps the old
      // block.
      if (this.buffer == null)
      {
        this.buffer = MemoryBlockFactory.getInstance().allocate(targetSize);
      }
      else if (this.buffer.getIntValue() != targetSize)
      {
        if (targetSize != 0)
        {
          this.buffer.resize(targetSize);
        }
      }
    }
    buffer.writePointer(offset, getTargetAddress());
  }

  public void read(Buffer buffer, int offset, boolean contentOnly)
  {
    loadAddress(buffer, offset);

    // With targetClass set, copying into the target waits until getTarget is called.
    if (targetClass != null)
    {
      pendingWrite = true;
    }
    else
    {
      writeBack(contentOnly);
    }
  }

  protected final void loadAddress(Buffer buffer, int offset)
  {
    final long address = buffer.readPointer(offset);

    // A zero address only marks the pointer as null; the target and the block stay as they are.
    if (address == 0L)
    {
      nullTarget = true;
      return;
    }

    // An address equal to the current block's address needs no rebinding.
    if (address != getTargetAddress())
    {
      if (target == null)
      {
        if (targetClass != null)
        {
          try
          {
            // Needs an accessible no-arg constructor; failures are logged, and the null check
            // below then throws.
            Parameter parameter = (Parameter)targetClass.newInstance();
            setTarget(parameter, false);
          }
          catch (InstantiationException e)
          {
            logger.logError("", e);
          }
          catch (IllegalAccessException e)
          {
            logger.logError("", e);
          }
        }
      }

      if (target == null)
      {
        throw new IllegalStateException("Referenced object is not assigned.");
      }


      // The foreign memory is wrapped using the target's size rather than being allocated.
      bindMemory(address, target.getSize());
    }
  }

  protected void bindMemory(long address, int size)
  {
    nullTarget = false;
    buffer = MemoryBlockFactory.getInstance().wrap(address, size);
  }

  public void writeOptional(Buffer buffer, int offset, boolean contentOnly)
  {
    // Without contentOnly, the Parameter implementation handles the write. With contentOnly, only
    // the target's contents go to the existing block, and no address is written.
    if (!contentOnly)
    {
      super.writeOptional(buffer, offset, contentOnly);
    }
    else
    {
      readTarget(contentOnly);
    }
  }

  public void readOptional(Buffer buffer, int offset, boolean contentOnly)
  {
    // Without contentOnly, writeBack runs on the already bound block without reading a new
    // address. With contentOnly, a full read runs, including loading the address.
    if (!contentOnly)
    {
      writeBack(false);
    }
    else
    {
      read(buffer, offset, true);
    }
  }

  protected final void visit(Marshaller operation, Buffer buffer, int offset, boolean storageCheck, boolean contentOnly)
  {
    // Marshallers get the pointer through applyToPointer; storageCheck is not used here.
    operation.applyToPointer(this, buffer, offset, contentOnly);
  }

//////// Methods which performs low level marshalling of pointers  ////////

  /**
   * Writes content of the target object to native memory.
   **/
  protected final void readTarget(boolean contentOnly)
  {
    if (!nullTarget)
    {
      target.visit(readOperation, buffer, 0, false, contentOnly);
    }
  }

  /**
   * Returns <code>true</code> if specified parameter are already attached
   * to the specified memory block.
   * @param source a parameter to test
   * @param block a memory block to check in
   * @param offset offset of memory block to check in
   * @return <code>true</code> if the parameter already attached
   */
  static boolean isSameAddress(Parameter source, Buffer block, int offset)
  {
    // Compares the buffer by identity, together with the offset.
    return block == source.getBuffer() && offset == source.getOffset();
  }

  /**
   * Reads content of the target object from native memory.
   **/
  protected void writeBack(boolean contentOnly)
  {
    if (!nullTarget)
    {
      target.visit(writeOperation, buffer, 0, true, contentOnly);
    }
  }

  public boolean equals(Object o)
  {
    if ((o == null) || !(o instanceof Pointer))
    {
      return false;
    }
    Pointer other = (Pointer)o;

    // When neither pointer has a block, they are equal only if they share the same target object.
    // Otherwise the target addresses are compared, and a pointer without a block counts as address
    // 0.
    if (buffer == null && other.buffer == null)
    {
      return this.target == other.target;
    }

    final long address = other.getTargetAddress();

    return (getTargetAddress() == address);
  }

  public static final class PointerCopy extends Pointer
  {
    /**
     * Copy constructor through Pointer's, so the target is cloned as in Pointer.
     */
    private PointerCopy(Pointer pointer) throws CloneNotSupportedException
    {
      super(pointer);
    }

    public final Object clone() throws CloneNotSupportedException
    {
      return new PointerCopy(this);
    }

    /**
     * {@inheritDoc}
     */

    public final void write(Buffer buffer, int offset, boolean contentOnly)
    {
      if (contentOnly)
      {
        super.write(buffer, offset, contentOnly);
      }
      else
      {
        // A non-content write only binds and stores the address; the target's contents are not
        // marshalled.
        bindAddress(buffer, offset);
      }
    }

    /**
     * {@inheritDoc}
     */

    public final void writeOptional(Buffer buffer, int offset, boolean contentOnly)
    {
      if (!contentOnly)
      {
        bindAddress(buffer, offset);
      }
      else
      {
        readTarget(contentOnly);
      }
    }

    public final void readOptional(Buffer buffer, int offset, boolean contentOnly)
    {
      if (!contentOnly)
      {
        writeBack(contentOnly);
      }
      else
      {
        // After loading the address, getTarget may run a deferred writeBack, and the target is
        // then attached to a newly allocated block of its own size.
        loadAddress(buffer, offset);
        final Parameter target = getTarget();
        target.attach(MemoryBlockFactory.getInstance().allocate(target.getSize()), 0, false);
      }
    }

  }

  /**
   * Used if type of pointer is unknown.
   */
  public static class VoidPointer extends Parameter
          implements PointerAware, NativeValue
  {
    /**
     * Creates new instance of NULL-pointer
     */
    public VoidPointer()
    {
      this(0L);
    }

    /**
     * Creates new instance of pointer to a data stored at
     * specified address.
     * @param address a pointer address
     */
    public VoidPointer(long address)
    {
      // LongStorage keeps the address in a long field, so any pointer width fits.
      super(new LongStorage(), 0);
      setValue(address);
    }

    private VoidPointer(VoidPointer voidPointer)
    {
      this(voidPointer.getValue());
    }

    public final int getSize()
    {
      return Pointer.size;
    }

    public final void write(Buffer buffer, int offset, boolean contentOnly)
    {
      final long address = getValue();
      // The address is written at the platform pointer width.
      buffer.writePointer(offset, address);
    }

    /**
     * {@inheritDoc}
     */

    public final void read(Buffer buffer, int offset, boolean contentOnly)
    {
      final long address = buffer.readPointer(offset);
      setValue(address);
    }

    public Object clone()
    {
      return new VoidPointer(this);
    }

    /**
     * Sets value of pointer address.
     * @param address a pointer address
     */
    public final void setValue(long address)
    {
      getBuffer().writePointer(getOffset(), address);
    }

    /**
     * {@inheritDoc}
     */

    public final long getValue()
    {
      return getBuffer().readPointer(getOffset());
    }

    /**
     * Returns <code>true<code> if underlying address is zero.
     * @return result of test
     */
    public final boolean isNull()
    {
      return getValue() == 0L;
    }

    /**
     * {@inheritDoc}
     */

    public boolean equals(Object obj)
    {
      if (!(obj instanceof VoidPointer))
      {
        return false;
      }
      VoidPointer p = (VoidPointer)obj;
      return getValue() == p.getValue();
    }

    public int hashCode()
    {
      // Keeps only the low 32 bits of the address.
      return (int)getValue();
    }

    public String toString()
    {
      // For example, address 255 gives "(void*)0xff".
      return "(void*)0x" + Long.toHexString(getValue());
    }

  }
}
