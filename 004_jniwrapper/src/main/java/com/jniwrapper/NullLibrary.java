package com.jniwrapper;

/**
 * <code>Library</code> implementation whose <code>getHandle()</code> method
 * returns zero.
 *
 * <pre><b>Platform dependencies</b> none
 * </pre>
 */
public class NullLibrary extends Library {

  /**
   * Constructs the instance of this class.
   */
  public NullLibrary() {
    // "null" is a plain library name string, not a null reference.
    super("null");
  }

  /**
   * Returns a handle of this library in the operating system. The
   * <code>NullLibrary</code> implementation returns always zero.
   *
   * @return zero
   * @see Library#getHandle()
   */
  public final long getHandle() {
    return 0;
  }
}
