package com.jniwrapper;

import java.io.UnsupportedEncodingException;

/**
 * Pointer to a zero-terminated string in native memory.
 */
public final class ExternalString extends ObjectPointer.AddressPointer {
    /**
     * Encoding of the string in memory specified at the time of creation
     */
    private StringEncoding encoding;

    /**
     * Creates a wrapper for a wide character string.
     */
    public ExternalString() {
        this(StringEncoding.UTF_16LE);
    }

    /**
     * Creates a wrapper for a single-byte string.
     */
    public ExternalString(final boolean b) {
        this(StringEncoding.ANSI);
    }

    private ExternalString(final StringEncoding encoding) {
        this.encoding = encoding;
    }

    /**
     * Read string from memory starting from address contained in the pointer value.
     *
     * @return string contained in native memory.
     */
    public final String readString() {
        // A null handle is rejected here, before wcslen or strlen is given the address.
        if (isNull()) {
            throw new IllegalStateException("Handle to external string is null");
        }
        final long address = getValue();

        int length;
        if (encoding.equals(StringEncoding.UTF_16LE)) {
            // wcslen counts characters, not bytes, so the count is scaled by the wide character
            // length. For example, 5 characters of 2 bytes give 10 bytes. The terminator is not
            // included.
            length = PlatformContext.wcslen(address) * PlatformContext.getWideCharLength();
        } else {
            length = PlatformContext.strlen(address);
        }

        final Memory memory = BufferFactory.getFactory().createMemory(address, length);

        byte[] bytes = memory.readByteArray(0, length);

        if (encoding.equals(StringEncoding.UTF_16LE)) {
            try {
                return new String(bytes, encoding.getEncodingName());
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        } else {
            // Single-byte strings are decoded with the platform default charset.
            return new String(bytes);
        }
    }

}
