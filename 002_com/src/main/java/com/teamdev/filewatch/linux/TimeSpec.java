/*
 * Native pair of seconds and nanoseconds, used for the three timestamps inside the stat buffers.
 */
package com.teamdev.filewatch.linux;

import com.jniwrapper.NativeLongValue;
import com.jniwrapper.NativeObject;
import com.jniwrapper.Structure;

final class TimeSpec extends Structure {

    private NativeLongValue seconds;
    private NativeLongValue nanoseconds;

    public TimeSpec() {
        this(0L, 0L);
    }

    /**
     * Both members are set to zero and packed with 8-byte alignment, and lstat overwrites them.
     */
    @SuppressWarnings({"UnusedDeclaration"})
    private TimeSpec(long seconds, long nanoseconds) {
        this.seconds = new NativeLongValue();
        this.seconds.setValue(0L);
        this.nanoseconds = new NativeLongValue();
        this.nanoseconds.setValue(0L);
        setMembersPacked(new NativeObject[]{this.seconds, this.nanoseconds}, (short)8);
    }
}
