/*
 * Native time record with two platform-long members, seconds then nanoseconds, used for the three
 * time fields inside StatBuffer. Both start at zero, and no method here changes them afterwards.
 */
package com.teamdev.filewatch.mac;

import com.jniwrapper.Parameter;
import com.jniwrapper.PlatformLong;
import com.jniwrapper.CompositeArgument;

final class Timespec
        extends CompositeArgument {
    private PlatformLong seconds = new PlatformLong();
    private PlatformLong nanoseconds = new PlatformLong();

    /**
     * Constructs the Timespec object.
     */
    public Timespec()
            throws CloneNotSupportedException {
        // Delegates to the private constructor, which sets up the member list.
        this(0L, 0L);
    }

    // The arguments are ignored; both fields start at zero.
    private Timespec(long seconds, long nanoseconds)
            throws CloneNotSupportedException {

        this.seconds.setValue(0L);
        this.nanoseconds.setValue(0L);

        setMembers(new Parameter[]{
            this.seconds, this.nanoseconds});
    }
}
