package com.jniwrapper;

/**
 * An enumeration of possible string encodings.
 */
public final class StringEncoding extends com.teamdev.filewatch.IntEnum {
    /**
     * ANSI string.
     */
    public static final StringEncoding ANSI = new StringEncoding(0, "ANSI");

    /**
     * UTF-16LE character set.
     */
    public static final StringEncoding UTF_16LE = new StringEncoding(1, "UTF-16LE");

    private final String encodingName;

    /**
     * The private constructor limits instances to the constants above, with ids 0 and 1.
     */
    private StringEncoding(int id, String encodingName) {
        super(id);
        this.encodingName = encodingName;
    }

    /**
     * Returns the name of encoding
     *
     * @return name of encoding
     */
    public final String getEncodingName() {
        return encodingName;
    }
}
