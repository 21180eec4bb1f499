package com.jniwrapper;

/**
 * This class represents memory block allocated or attached for the parameter buffer.
 *
 */
final class MemoryBlock implements Resettable {
  private long address;
  private int size;
  /**
   * True for attached memory this block does not own. Such memory is never freed here and cannot
   * be reallocated.
   */
  private boolean external;

  /**
   * Constructs an empty MemoryBlock
   */
  public MemoryBlock() {
    setBlock(0, 0);
  }

  /**
   * Release the memory that is used in this block.
   */
  private void releaseMemory() {
    if (!external) {
      if (address != 0) {
        MemoryManager.free(address);
      }
    }
    setBlock(0, 0);
  }

  /**
   * Allocates new memory block with specified size.
   *
   * @param size The count of bytes in the new block
   * @throws IllegalStateException if memory is already allocated
   */
  public final void allocate(int size) {
    // A second allocate without reset is refused, so an owned block is never overwritten.
    if (address != 0) {
      throw new IllegalStateException("Memory is already allocated");
    }
    setBlock(MemoryManager.alloc(size), size);
    external = false;
  }

  /**
   * Sets specified address and size for this block. If the address differs, the current memory
   * is released and the block becomes external.
   *
   * @param address the address to dereference
   * @param size    the size of block
   * @see #external
   */
  public final void attach(long address, int size) {
    // Attaching the same address does nothing and keeps the old size. A new address frees any
    // owned memory first.
    if (this.address != address) {
      releaseMemory();
      setBlock(address, size);
      external = true;
    }
  }

  private void setBlock(long address, int size) {
    this.address = address;
    this.size = size;
  }

  /**
   * Returns address of this block.
   *
   * @return the address of this block
   */
  final long getAddress() {
    return address;
  }

  /**
   * Returns size of this block.
   *
   * @return The size of this block in bytes
   */
  final int getSize() {
    return size;
  }

  /**
   * Reallocates the memory block with the specified byteCount.
   *
   * @param size - the new byteCount for allocated block.
   */
  public final void reallocate(int size) {
    if (address == 0) {
      throw new IllegalStateException("Memory is not allocated yet");
    }
    if (external) {
      throw new IllegalStateException("External memory cannot be reallocated");
    }
    // realloc may move the block, so the returned address replaces the old one.
    address = MemoryManager.realloc(address, size);
    setBlock(address, size);
  }

  /**
   * Releases the memory that belongs to the buffer of this parameter.
   */
  public final void reset() {
    // Afterwards the block is empty (address 0, size 0) and can be allocated again.
    releaseMemory();
  }
}
