package com.teamdev.filewatch.linux;

import com.jniwrapper.Parameter;
import com.jniwrapper.PlatformLong;
import com.jniwrapper.CompositeArgument;

/**
 * Two PlatformLong fields laid out back to back. StatBuffer uses it for paired native fields, and the public
 * constructor sets both to zero.
 */
final class PipeDescriptors extends CompositeArgument {
    private PlatformLong readEnd = new PlatformLong();
    private PlatformLong writeEnd = new PlatformLong();

    public PipeDescriptors() throws CloneNotSupportedException {
        this(0L, 0L);
    }

    private PipeDescriptors(long readEndValue, long writeEndValue) throws CloneNotSupportedException {
        readEnd.setValue(readEndValue);
        writeEnd.setValue(writeEndValue);
        setMembers(new Parameter[]{readEnd, writeEnd});
    }
}
