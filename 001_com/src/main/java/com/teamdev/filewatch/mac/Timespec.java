package com.teamdev.filewatch.mac;

import com.jniwrapper.ad;
import com.jniwrapper.ba;
import com.jniwrapper.bp;

/**
 * Layout of a timespec: seconds, then nanoseconds. Both start at zero and fstat overwrites them.
 */
final class Timespec
        extends bp {
    private ba seconds = new ba();
    private ba nanoseconds = new ba();

    /**
     * Constructs the Timespec object.
     */
    public Timespec()
            throws CloneNotSupportedException {
        this(0L, 0L);
    }

    // The arguments are ignored; both fields start at zero.
    private Timespec(long seconds, long nanoseconds)
            throws CloneNotSupportedException {

        this.seconds.a(0L);
        this.nanoseconds.a(0L);

        a(new ad[]{
            this.seconds, this.nanoseconds});
    }
}
