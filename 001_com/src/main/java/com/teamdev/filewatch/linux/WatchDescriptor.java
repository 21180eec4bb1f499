/*
 * Wraps one inotify watch number. The four-argument constructor adds a watch on a folder, with an
 * event mask built from the watching options, and stores the result; the two-argument one only
 * wraps a number taken from an event, for map lookups and removeWatch. Both keep the inotify
 * descriptor that removeWatch needs.
 */
package com.teamdev.filewatch.linux;

import com.jniwrapper.Function;
import com.jniwrapper.NativeLong;
import com.jniwrapper.AnsiString;
import com.teamdev.filewatch.WatchingAttributes;

import java.io.File;
import java.util.Set;

final class WatchDescriptor extends NativeLong {

    private final InotifyDescriptor inotifyDescriptor;

    public WatchDescriptor(InotifyDescriptor inotifyDescriptor, File folder, boolean subtree, Set options) throws CloneNotSupportedException {
        super(-1L);

        this.inotifyDescriptor = inotifyDescriptor;

        long mask = 0x3C0; // Creating, moving and deleting events
        // watchFolder passes true only for the root folder. For example, Attributes and Size on
        // the root give 0x3C0 | 0xC00 | 4 | 2 = 0xFC6.
        if (subtree) {
            mask |= 0xC00; // Events for the watched directory itself
        }

        if (options.contains(WatchingAttributes.Attributes)) {
            mask |= 4; // attribute change
        }

        if (options.contains(WatchingAttributes.Size) || options.contains(WatchingAttributes.ModifiedDate)) {
            mask |= 2; // The file was modified
        }

        if (options.contains(WatchingAttributes.AccessDate)) {
            mask |= 1; // The file was accessed
        }

        Function addWatchFunction = LibC.getInstance().getFunction("inotify_add_watch");

        addWatchFunction.invoke(this, this.inotifyDescriptor, new AnsiString(folder.getAbsolutePath()), new NativeLong(mask));
    }

    public WatchDescriptor(int value, InotifyDescriptor inotifyDescriptor) {
        super(value);

        this.inotifyDescriptor = inotifyDescriptor;
    }

    public final boolean isValid() {
        return getValue() != -1L;
    }

    /**
     * A watch that was never added counts as removed; otherwise the result is whether
     * inotify_rm_watch succeeded.
     */
    public final boolean removeWatch() throws CloneNotSupportedException {
        if (isValid()) {
            Function removeWatchFunction = LibC.getInstance().getFunction("inotify_rm_watch");
            NativeLong rc = new NativeLong();
            removeWatchFunction.invoke(rc, inotifyDescriptor, this);

            if (rc.getValue() != -1L) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }
}
