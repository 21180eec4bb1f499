package com.teamdev.filewatch.linux;

import com.jniwrapper.ad;
import com.jniwrapper.ax;
import com.jniwrapper.bp;
import com.jniwrapper.bw;
import com.jniwrapper.cp;

/**
 * Native inotify_event: watch number, mask, cookie and name length, followed by the name bytes.
 */
final class InotifyEvent extends bp {
    private final bw watchDescriptor = new bw();
    private final ax mask = new ax();
    private final ax cookie = new ax();
    private final ax length = new ax();
    private cp name;

    /**
     * Header only, used to read len before the full record is read.
     */
    public InotifyEvent() throws CloneNotSupportedException {
        a(new ad[]{watchDescriptor, mask, cookie, length});
    }

    /**
     * size must cover the header plus the name bytes, as readEvents computes it.
     */
    public InotifyEvent(int size) throws CloneNotSupportedException {
        name = new cp(size);
        a(new ad[]{watchDescriptor, mask, cookie, length, name});
    }

    public final long getWatchDescriptor() {
        return watchDescriptor.b();
    }

    public final long getCookie() {
        return cookie.b();
    }

    public final long getLength() {
        return length.b();
    }

    /**
     * Header-only instances have no name field.
     */
    public final String getName2() {
        return name != null ? name.toString() : "";
    }

    /**
     * IN_CREATE.
     */
    public final boolean isCreated() {
        long value = mask.b();
        return (value & 0x100L) != 0;
    }

    /**
     * IN_ISDIR: the subject of the event is a directory.
     */
    public final boolean isDirectoryEvent() {
        long value = mask.b();
        return (value & 0x40000000L) != 0;
    }

    /**
     * IN_DELETE_SELF: the watched folder itself was deleted.
     */
    public final boolean isSelfDeleted() {
        long value = mask.b();
        return (value & 0x400L) != 0;
    }

    /**
     * IN_DELETE.
     */
    public final boolean isDeleted() {
        long value = mask.b();
        return (value & 0x200L) != 0;
    }

    /**
     * Any of IN_ACCESS, IN_MODIFY or IN_ATTRIB counts as modified. Which ones arrive depends on
     * the watch mask.
     */
    public final boolean isModified() {
        long value = mask.b();
        return (value & 2L) != 0 || (value & 1L) != 0 || (value & 4L) != 0;
    }

    /**
     * IN_MOVE_SELF.
     */
    public final boolean isSelfMoved() {
        long value = mask.b();
        return (value & 0x800L) != 0;
    }

    /**
     * IN_MOVED_FROM.
     */
    public final boolean isMovedFrom() {
        long value = mask.b();
        return (value & 0x40L) != 0;
    }

    /**
     * IN_MOVED_TO, paired with the moved-from event by cookie.
     */
    public final boolean isMovedTo() {
        long value = mask.b();
        return (value & 0x80L) != 0;
    }
}
