/*
 * Holds one inotify watch number, tied to the inotify descriptor it belongs to. The first
 * constructor builds the event mask from the options and asks inotify_add_watch for a watch,
 * storing -1 when that fails. The second constructor only wraps a number read from an event so it
 * can be looked up in the watch map, and removeWatch drops the watch again.
 */
package com.teamdev.filewatch.linux;

import com.jniwrapper.AnsiStringParameter;
import com.jniwrapper.Function;
import com.jniwrapper.NativePointer;
import com.teamdev.filewatch.WatchingAttributes;

import java.io.File;
import java.util.Set;

final class WatchDescriptor extends NativePointer {

    private final InotifyDescriptor inotifyDescriptor;

    public WatchDescriptor(InotifyDescriptor inotifyDescriptor, File folder, boolean watchTop, Set<WatchingAttributes> options) {
        super(-1L);
        this.inotifyDescriptor = inotifyDescriptor;

        // IN_MOVED_FROM | IN_MOVED_TO | IN_CREATE | IN_DELETE
        long descriptionCode = 960L;
        // For example, a top folder with the Size option gets 960 | 0xc00 | 2 = 4034.
        if (watchTop == true) {
            // IN_DELETE_SELF | IN_MOVE_SELF
            descriptionCode |= 0xc00L;
        }

        if (options.contains(WatchingAttributes.Attributes)) {
            // IN_ATTRIB
            descriptionCode |= 4L;
        }
        if (options.contains(WatchingAttributes.Size) || options.contains(WatchingAttributes.ModifiedDate)) {
            // IN_MODIFY
            descriptionCode |= 2L;
        }
        if (options.contains(WatchingAttributes.AccessDate)) {
            // IN_ACCESS
            descriptionCode |= 1L;
        }

        Function addWatchFunction = LibC.getInstance().getFunction("inotify_add_watch");
        // The returned watch number becomes this object's value. Adding the same folder again on
        // one inotify descriptor returns the existing watch number.
        addWatchFunction.invoke(this, inotifyDescriptor, new AnsiStringParameter(folder.getAbsolutePath()),
                new NativePointer(descriptionCode));
    }

    public WatchDescriptor(int descriptor, InotifyDescriptor inotifyDescriptor) {
        super(descriptor);
        this.inotifyDescriptor = inotifyDescriptor;
    }

    public final boolean isValid() {
        return (getValue() != -1L ? true : false);
    }

    public final boolean removeWatch() {
        // An invalid watch has nothing to remove and counts as success; otherwise the result is
        // true only when inotify_rm_watch succeeds.
        if (isValid()) {
            Function removeWatchFunction = LibC.getInstance().getFunction("inotify_rm_watch");
            NativePointer result = new NativePointer();
            removeWatchFunction.invoke(result, inotifyDescriptor, this);
            if (result.getValue() != -1L) {
                return true;
            } else {
                return false;
            }

        } else {
            return true;
        }
    }


}
