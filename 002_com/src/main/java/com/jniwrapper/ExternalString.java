/*
 * Reads a native zero-terminated string from its address. The length comes from wcslen times the
 * wide char width, or from strlen, so the terminator is excluded. The bytes are wrapped and
 * decoded as UTF-32LE for 4-byte wide chars, UTF-16LE for other wide widths, or the default
 * charset when narrow. A null address throws.
 */
package com.jniwrapper;

import java.io.UnsupportedEncodingException;

public final class ExternalString extends Pointer.VoidPointer {

    private boolean wide;

    public ExternalString() {
        this(PlatformContext.isUnicodeSupported());
    }

    public ExternalString(boolean wide) {
        this.wide = wide;
    }

    public final String readString() {
        if (isNull()) {
            throw new NullPointerException("Handle to external string is null");
        }
        long handle = getValue();
        int length = wide
                ? PlatformContext.wcslen(handle) * PlatformContext.getWideCharLength()
                : PlatformContext.strlen(handle);
        Memory memory = BufferFactory.getInstance().wrapMemory(handle, length);
        byte[] bytes = memory.readByteArrayOf(0, length);

        if (wide) {
            try {
                return new String(bytes, PlatformContext.getWideCharLength() == 4 ? "UTF-32LE" : "UTF-16LE");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        } else {
            return new String(bytes);
        }
    }

}
