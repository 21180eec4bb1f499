package com.teamdev.filewatch;

/**
 * A set of flag bits built one flag at a time.
 */
public class BitFlags {

    private long flags;

    /**
     * Sets the given bit when on is true and clears it otherwise.
     */
    protected final void setFlag(long bit, boolean on) {
        if (on) {
            flags |= bit;
        } else {
            flags &= ~bit;
        }
    }

    public final long getFlags() {
        return flags;
    }
}
