package com.teamdev.filewatch;

/**
 * Base of the enumerations whose constants are fixed instances with an int id.
 */
public abstract class IntEnum {

    private final int id;

    protected IntEnum(int id) {
        this.id = id;
    }

    public final int getId() {
        return id;
    }
}
