package com.jniwrapper;

/**
 * <p/>
 * Encapsulates a pointer to a string on the native side.
 * <p/>
 * This class may hold a wide or narrow string. These strings are two different classes internally:
 * WideChar and CharValue respectively.
 * <p/>
 * If you want to read the contents of a native string, for example, from a member of a structure,
 * use readString().
 */
public final class NativeString extends Pointer.VoidPointer {
    /**
     * Sized to zero elements here; readString sets the length from the native string each time it
     * is called.
     */
    private NativeArray buffer;
    private NativeStringWriter reader;
    private boolean wide;
    private static Class wideStringClass;
    private static Class narrowStringClass;

    /**
     * Same as <code>NativeString(PlatformContext.isNotWindows9x())</code>.
     */
    public NativeString() throws CloneNotSupportedException {
        this(PlatformContext.isNotWindows9x());
    }

    /**
     * Instantiates a string object.
     * @param wide if <code>true</code>, the string is wide, otherwise it will be narrow.
     */
    public NativeString(boolean wide) throws CloneNotSupportedException {
        this.wide = wide;
        Class elementClass;

        if (wide) {
            // Element classes are looked up by name once and kept in static fields, so later
            // instances reuse the cached class.
            if (wideStringClass == null) {
                elementClass = loadClass("com.jniwrapper.WideChar");
                wideStringClass = elementClass;
            } else {
                elementClass = wideStringClass;
            }
        } else if (narrowStringClass == null) {
            elementClass = loadClass("com.jniwrapper.CharValue");
            narrowStringClass = elementClass;
        } else {
            elementClass = narrowStringClass;
        }

        this.buffer = new NativeArray(elementClass, 0);
        this.reader = new NativeStringWriter(buffer);
    }

    /**
     * Returns the contents of this object as a <code>String</code>.
     * Throws <code>java.lang.NullPointerException</code> if the address is NULL.
     * This method does not free native memory.
     *
     * @return string from native side as a regular Java String.
     */
    public final String readString() throws CloneNotSupportedException {
        if (isNull()) {
            throw new NullPointerException("Handle to external string is null");
        }

        final long address = getValue();
        // Length counts characters up to but not including the terminator: wcslen for wide
        // strings, strlen for narrow ones.
        final int length = wide ? PlatformContext.wcslen(address) : PlatformContext.strlen(address);

        // The writer is pointed at the current address on every call, so one buffer can read
        // strings at different addresses.
        reader.bindMemory(address, getSize());
        reader.setLength(length);
        byte[] bytes = Parameter.toBytes(buffer);

        if (wide) {
            StringBuffer concatenatedStringBuffer = new StringBuffer();

            // The wide path builds the result from each WideChar element; the byte array is used
            // only by the narrow path.
            for (int i = 0; i < length; ++i) {
                concatenatedStringBuffer.append(((WideChar) buffer.getElement(i)).charValue());
            }

            return concatenatedStringBuffer.toString();
        } else {
            // Decodes with the platform default charset.
            return new String(bytes);
        }
    }

    /**
     * A missing class becomes NoClassDefFoundError, an Error, so constructors need not declare
     * ClassNotFoundException.
     */
    private static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
