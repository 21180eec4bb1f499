/*
 * Base for the architecture-specific stat buffers that lstat fills in. It holds the members common
 * to both layouts and decodes the file type from the mode; create picks the subclass that matches
 * the current architecture.
 */
package com.teamdev.filewatch.linux;

import com.jniwrapper.IntValue;
import com.jniwrapper.NativeLongValue;
import com.jniwrapper.Structure;

abstract class FileStat extends Structure {

    protected final IntValue mode = new IntValue();
    protected final IntValue uid = new IntValue();
    protected final IntValue gid = new IntValue();
    protected final NativeLongValue size2 = new NativeLongValue();
    protected final TimeSpec accessTime = new TimeSpec();
    protected final TimeSpec modifyTime = new TimeSpec();
    protected final TimeSpec changeTime = new TimeSpec();

    @SuppressWarnings({"FieldCanBeLocal"})
    private final int S_ISDIR = 0x4000;

    // true when the file type bits of the mode denote a directory
    public final boolean isDirectory() {
        // For example, a mode of 0x41ED masks to 0x4000 and counts as a directory, while 0xA1FF
        // masks to 0xA000 and counts as a symbolic link.
        if ((mode.getValue() & 0xF000) == S_ISDIR) {
            return true;
        }
        return false;
    }

    @SuppressWarnings({"FieldCanBeLocal"})
    private final int S_ISLNK = 0xa000;

    // true when the file type bits of the mode denote a symbolic link
    public final boolean isSymbolicLink() {
        if ((mode.getValue() & 0xF000) == S_ISLNK) {
            return true;
        }
        return false;
    }

    /**
     * Returns null when the architecture is undefined, so there is then no buffer for lstat to
     * fill.
     */
    public static FileStat create() {
        FileStat stat = null;
        if (Arch.getCurrent() == Arch.i386) {
            stat = new Stat32();
        } else if (Arch.getCurrent() == Arch.x86_64) {
            stat = new Stat64();
        }
        return stat;
    }
}
