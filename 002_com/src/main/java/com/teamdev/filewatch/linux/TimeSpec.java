package com.teamdev.filewatch.linux;

import com.jniwrapper.ah;
import com.jniwrapper.ca;
import com.jniwrapper.p;

/**
 * A pair of longs aligned to 8, used to size the time members of the stat layouts.
 */
final class TimeSpec extends ah {

    private ca seconds;
    private ca nanoseconds;

    public TimeSpec() {
        this(0L, 0L);
    }

    /**
     * Both members start at zero whatever arguments are given.
     */
    @SuppressWarnings({"UnusedDeclaration"})
    private TimeSpec(long seconds, long nanoseconds) {
        this.seconds = new ca();
        this.seconds.a(0L);
        this.nanoseconds = new ca();
        this.nanoseconds.a(0L);
        a(new p[]{this.seconds, this.nanoseconds}, (short)8);
    }
}
