package com.teamdev.filewatch.linux;

import com.jniwrapper.ah;
import com.jniwrapper.by;
import com.jniwrapper.ca;

/**
 * Subclasses lay out the architecture-specific struct around these shared members.
 */
abstract class FileStat extends ah {

    protected final by mode = new by();
    protected final by uid = new by();
    protected final by gid = new by();
    protected final ca size2 = new ca();
    protected final TimeSpec accessTime = new TimeSpec();
    protected final TimeSpec modifyTime = new TimeSpec();
    protected final TimeSpec changeTime = new TimeSpec();

    @SuppressWarnings({"FieldCanBeLocal"})
    private final int S_ISDIR = 0x4000;

    // true when the file type bits of the mode denote a directory
    public final boolean calculateLayout() {
        if ((mode.b() & 0xF000) == S_ISDIR) {
            return true;
        }
        return false;
    }

    @SuppressWarnings({"FieldCanBeLocal"})
    private final int S_ISSOCKET = 0xa000;

    // true when the file type bits of the mode denote a symbolic link
    public final boolean ensureInitialized() {
        if ((mode.b() & 0xF000) == S_ISSOCKET) {
            return true;
        }
        return false;
    }

    /**
     * Returns null on any architecture other than i386 and x86_64.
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
