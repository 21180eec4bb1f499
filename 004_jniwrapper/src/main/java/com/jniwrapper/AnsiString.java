package com.jniwrapper;

/**
 * Implementation of 'char*' datatype.
 *
 * <p>A <code>AnsiString</code> instance creates a null-terminated ANSI string of a specified
 *    length at a given   memory   location.   The   memory   is   allocated   or   reclaimed
 *    automatically. The class provides methods to   access and   manipulate   different   parts
 *    of the <code>char*</code> datatype. A null-terminated   ANSI   string   is   encoded
 *    with the same mechanics as <a href="#WideString">WString.</a></p>
 *
 * <p><b>Example: Windows specific example</b></p>
 * <pre> <code> {@library snippets/AnsiStringSample.java } </code> </pre>
 *
 * Synonyms: char*, LPSTR
 */
public class AnsiString extends ZeroTerminatedString {
  /**
   * Bytes in the zero terminator. It also serves as the size, the alignment and the multiplier for
   * character counts.
   */
  private static final int terminatorSize = 1;

    /**
   * Constructs a new <code>AnsiString</code> instance with a default
   * size of 256 bytes.
   */
  public AnsiString() {
    this(256);
  }

  /**
   * Constructs a new <code>AnsiString</code> instance with a specified
   * size.
   *
   * @param size Number of character in a <code>char*</code> string. The size must
   *        be greater or equal to 1.
   */
  public AnsiString(int size) {
    this("", size);
  }

  /**
   * Constructs a new <code>AnsiString</code> instance and initializes it with a given
   * Java <code>String</code>.
   * The size is set to the length of the <code>value</code> string
   * with an additional character added for the terminating symbol.
   *
   * @param value   Data to assign to the <code>char*</code> type.
   */
  public AnsiString(String value) {
    this(encode(value));
  }

  /**
   * Constructs a new <code>AnsiString</code> instance and initializes it with a given
   * Java <code>String</code>.
   *
   * @param value   Data to assign to the <code>char*</code> type.
   * @param size Number of character in a <code>char*</code> string. The size must
   *        be greater or equal to 1.
   */
  public AnsiString(String value, int size) {
    // With a one-byte terminator, the size in bytes equals the character count.
    this(encode(value), size * terminatorSize);
  }

  private AnsiString(byte[] nativeValue) {
    // Native size is the encoded length plus the terminator, e.g. "abc" gives 3 + 1 = 4.
    this(nativeValue, nativeValue.length + terminatorSize);
  }

  private AnsiString(byte[] nativeValue, int size) {
    super(nativeValue, size, terminatorSize);
  }

  private AnsiString(AnsiString p) {
    // The copy reads the current string and keeps the same character count.
    this(p.readString(), p.getCharacterCount());
  }

  /**
   * Converts bytes to ANSI string.
   */
  public final String bytesToString(byte[] buffer) {
    // Scanning stops at the first zero byte or after getCharacterCount bytes, whichever comes
    // first. Bytes decode with the platform default charset.
    int i = 0;
    for (; i < getCharacterCount(); i++) {
      if (buffer[i] == 0) {
        break;
      }
    }
    return new String(buffer, 0, i);
  }

  private static byte[] encode(String value) {
    // An empty string encodes to no bytes, so its native size is just the terminator, 1.
    if (value.length() == 0) {
      return new byte[0];
    } else {
      return value.getBytes();
    }
  }

  /**
   * Creates a copy of this object.
   */
  public Object clone() {
    return new AnsiString(this);
  }

    /**
     * Calculates the length of the string at the current offset in the specified buffer.
     */
    public final int calculateLength(DataBuffer buffer, int offset) {
        // Counts bytes before the first zero within getNativeSize bytes from offset, e.g.
        // 'a','b',0 gives 2. With no zero it returns getNativeSize.
        byte b;
        for (int i = offset; i < offset + getNativeSize(); i++) {
            if ((b = buffer.readByte(i)) == 0) {
                return i - offset;
            }
        }
        return getNativeSize();
    }

    public final int getSize() {
        return terminatorSize;
    }

    public final int getAlignment() {
        return terminatorSize;
    }
}
