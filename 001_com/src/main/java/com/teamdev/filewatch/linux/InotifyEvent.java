/*
 * Decodes one inotify record from a raw byte buffer: the four header members in their native
 * order, then a name string, present only in the sized constructor. readEvents reads the header
 * first and re-reads with a name field when the length is nonzero; each is* method tests one or
 * more bits of mask.
 */
package com.teamdev.filewatch.linux;

import com.jniwrapper.Parameter;
import com.jniwrapper.UnsignedInt;
import com.jniwrapper.CompositeArgument;
import com.jniwrapper.NativeLong;
import com.jniwrapper.AnsiString;

final class InotifyEvent extends CompositeArgument {
    private final NativeLong watchDescriptor = new NativeLong();
    private final UnsignedInt mask = new UnsignedInt();
    private final UnsignedInt cookie = new UnsignedInt();
    private final UnsignedInt length = new UnsignedInt();
    private AnsiString name;

    public InotifyEvent() throws CloneNotSupportedException {
        setMembers(new Parameter[]{watchDescriptor, mask, cookie, length});
    }

    public InotifyEvent(int size) throws CloneNotSupportedException {
        name = new AnsiString(size);
        setMembers(new Parameter[]{watchDescriptor, mask, cookie, length, name});
    }

    public final long getWatchDescriptor() {
        return watchDescriptor.getValue();
    }

    public final long getCookie() {
        return cookie.getValue();
    }

    public final long getLength() {
        return length.getValue();
    }

    public final String getName2() {
        return name != null ? name.toString() : "";
    }

    /**
     * isCreated, isDeleted, isMovedFrom and isMovedTo test 0x100, 0x200, 0x40 and 0x80, which
     * together make the 0x3C0 mask every WatchDescriptor requests.
     */
    public final boolean isCreated() {
        long value = mask.getValue();
        return (value & 0x100L) != 0;
    }

    public final boolean isDirectoryEvent() {
        long value = mask.getValue();
        return (value & 0x40000000L) != 0;
    }

    /**
     * This bit and the one in isSelfMoved make up 0xC00, which WatchDescriptor requests only for
     * the root folder.
     */
    public final boolean isSelfDeleted() {
        long value = mask.getValue();
        return (value & 0x400L) != 0;
    }

    public final boolean isDeleted() {
        long value = mask.getValue();
        return (value & 0x200L) != 0;
    }

    /**
     * True for any of the three bits WatchDescriptor adds for the modify, attribute and access
     * options.
     */
    public final boolean isModified() {
        long value = mask.getValue();
        return (value & 2L) != 0 || (value & 1L) != 0 || (value & 4L) != 0;
    }

    public final boolean isSelfMoved() {
        long value = mask.getValue();
        return (value & 0x800L) != 0;
    }

    public final boolean isMovedFrom() {
        long value = mask.getValue();
        return (value & 0x40L) != 0;
    }

    public final boolean isMovedTo() {
        long value = mask.getValue();
        return (value & 0x80L) != 0;
    }
}
