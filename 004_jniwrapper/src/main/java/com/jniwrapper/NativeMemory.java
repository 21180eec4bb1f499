package com.jniwrapper;

/**
 * Native memory that is either owned (allocated here) or attached (external). Only owned memory is
 * ever freed.
 */
public class NativeMemory implements NativeResource {

  /**
   * Address of the memory area.
   */
  private long address;

  /**
   * Size od the memory area.
   */
  private int size;

  /**
   * Indicates whether the memory is external, i.e. not owned by this object.
   */
  private boolean external;

  /**
   * Constructs a new instance of the object. The address and size of the
   * memory area are not set yet.
   */
  public NativeMemory() {
    setAddressAndSize(0, 0);
  }

  /**
   * Attached memory is not freed, only forgotten. Address and size are reset in both cases.
   */
  private void freeIfOwned() {
    if ((!external) && (address != 0)) {
      MemoryManager.free(address);
    }

    setAddressAndSize(0, 0);
  }

  /**
   * Allocates the memory.
   *
   * @param newSize Size of the memory.
   */
  public final void allocate(int newSize) {
    // Allowed only while no memory is held, so release must be called first.
    if (address == 0) {
      long newAddress = MemoryManager.alloc(newSize);
      setAddressAndSize(newAddress, newSize);
      external = false;
    } else {
      throw new IllegalStateException("Memory is already allocated");
    }
  }

  /**
   * Attaches the existing memory.
   *
   * @param address Address of the memory area.
   * @param size    Size of the memory area.
   */
  public final void attach(long address, int size) {
    // Attaching the address already held does nothing, and the size is not updated either. A
    // different address first frees any owned block.
    if (this.address != address) {
      freeIfOwned();
      setAddressAndSize(address, size);
      external = true;
    }
  }

  /**
   * Changes the address and size of the memory area.
   *
   * @param address Address of the memory area.
   * @param size    Size of the memory area.
   */
  private void setAddressAndSize(long address, int size) {
    this.address = address;
    this.size = size;
  }

  /**
   * Returns memory base address.
   *
   * @return memory base address.
   */
  public final long getAddress() {
    return address;
  }

  /**
   * Returns size of the memory.
   *
   * @return size of the memory area.
   */
  public final int getSize() {
    return size;
  }

  /**
   * Frees the allocated native memory.
   */
  public final void release() {
    freeIfOwned();
  }

  /**
   * Changes size of the memory.
   *
   * @param newSize the desired new size.
   */
  public final void reallocate(int newSize) {
    if (address == 0) {
      throw new IllegalStateException("Memory is not allocated yet");
    }

    if (external) {
      throw new IllegalStateException("External memory cannot be reallocated");
    }

    // realloc may move the block, so the returned address replaces the old one.
    long newAddress = MemoryManager.realloc(address, newSize);
    setAddressAndSize(newAddress, newSize);
  }
}
