/*
 * Watches a folder by waiting on a Windows change-notification handle, then rescanning the folder
 * into a sorted list of file snapshots and comparing that list with the previous scan.
 * startWatching takes the first scan and opens the handle with FindFirstChangeNotificationW.
 * readEvents blocks on the handle, rescans, re-arms the handle with FindNextChangeNotification,
 * and turns the difference into Added, Deleted, Changed or Renamed events. The new scan then
 * becomes the baseline for the next call. The notification only says that something changed, so
 * which entries changed comes entirely from the comparison. startWatching must run before
 * readEvents, and stopWatching closes the handle.
 */
package com.teamdev.filewatch.win;

import com.jniwrapper.Function;
import com.jniwrapper.NativeInt;
import com.jniwrapper.UnsignedInt;
import com.jniwrapper.WideString;
import com.teamdev.filewatch.FileEvent;
import com.teamdev.filewatch.FileEventFilter;
import com.teamdev.filewatch.FileWatcher;
import com.teamdev.filewatch.WatchingAttributes;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

public final class FATWatcher extends FileWatcher {

    /**
     * Receives the INFO-level timing lines written twice per readEvents call, once for the scan
     * and once for the comparison.
     */
    private static final Logger logger2 = Logger.getLogger(FATWatcher.class.getSimpleName());

    /**
     * Kernel32 entry points are looked up once in the constructor and reused for every native
     * call.
     */
    private final Function findFirstFn;
    private final Function findNextFn;
    private final Function findCloseFn;
    private final Function getAttributesFn;

    /**
     * Filled by startWatching, waited on and re-armed by readEvents, and closed by stopWatching.
     */
    private final WinHandle watchHandle = new WinHandle();
    /**
     * Read from the options at start, so every later rescan walks the same depth as the baseline.
     */
    private boolean subtree;
    /**
     * Sorted snapshot list from the latest scan; findMissing binary-searches it, so it must stay
     * sorted.
     */
    private java.util.List snapshot;

    public FATWatcher(final File folder) {
        super(folder);
        final Kernel32 kernel32 = Kernel32.getInstance();
        findFirstFn = kernel32.getFunction("FindFirstChangeNotificationW");
        findNextFn = kernel32.getFunction("FindNextChangeNotification");
        findCloseFn = kernel32.getFunction("FindCloseChangeNotification");
        getAttributesFn = kernel32.getFunction("GetFileAttributesW");
    }

    protected final void startWatching() throws CloneNotSupportedException {
        subtree = getOptions().contains(WatchingAttributes.Subtree);
        // The baseline is taken before the handle opens, so it exists before any readEvents
        // compares against it.
        snapshot = snapshotFolder(getFolder(), subtree);

        final long flags = new WatchFlags(getOptions()).getFlags();
        // The handle returned by FindFirstChangeNotificationW is written into watchHandle; the
        // returned code only feeds the error message.
        final long code = findFirstFn.invoke(
                watchHandle,
                new WideString(getFolder().getAbsolutePath()),
                new com.jniwrapper.NativeBoolean(subtree),
                new UnsignedInt(flags));
        // A value of zero or below covers both a null handle and INVALID_HANDLE_VALUE (-1).
        if (watchHandle.getValue() <= 0L) {
            final String details = WinErrors.formatMessage(code);
            throw new RuntimeException("Failed to start FATWatcher due to error: " + details);
        }
    }

    protected final java.util.List readEvents() throws CloneNotSupportedException {
        watchHandle.waitForSignal();
        // A wake after the watcher stopped returns no events and skips the rescan.
        if (!isRunning()) {
            return java.util.Collections.emptyList();
        }

        final long time1 = System.currentTimeMillis();
        final java.util.List current = snapshotFolder(getFolder(), subtree);
        final long time2 = System.currentTimeMillis();
        logTiming("Loading changes", time1, time2);

        final NativeInt handle = new NativeInt();
        // The BOOL result lands in handle, where zero means the re-arm failed.
        final long code = findNextFn.invoke(handle, watchHandle);

        // A failed re-arm is an error only while running, since stopWatching may already have
        // closed the handle.
        if (handle.getValue() == 0L && isRunning()) {
            final String details = WinErrors.formatMessage(code);
            throw new RuntimeException("Failed to resume FATWatcher: " + details);
        }

        final long time3 = System.currentTimeMillis();
        final java.util.List changes = detectChanges(snapshot, current);
        final long time4 = System.currentTimeMillis();
        logTiming("Detecting changes", time3, time4);

        // The old list is emptied and the new scan becomes the baseline.
        snapshot.clear();
        snapshot = current;
        return changes;
    }

    private static void logTiming(final String text, final long time1, final long time2) {
        logger2.info(String.format("%s took: %d millis.", text, time2 - time1));
    }

    /**
     * The event kind depends on the entry counts, except that a path present on both sides with
     * different recorded fields is reported as Changed. Equal counts give Changed or Renamed, a
     * larger count gives Added, a smaller count gives Deleted. Example: old [a, b] and new [a, c]
     * give Renamed(c, b); old [a] and new [a, b] give Added(b).
     */
    private java.util.List detectChanges(final java.util.List oldItems, final java.util.List newItems) {
        final java.util.List changes = new LinkedList();
        final int oldSize = oldItems.size();
        final int newSize = newItems.size();

        if (oldSize == newSize) {
            // same count: pair up added and deleted entries as renames or changes
            final java.util.List addedItems = findMissing(newItems, oldItems);
            final java.util.List deletedItems = findMissing(oldItems, newItems);

            final Iterator addedIterator = addedItems.iterator();
            final Iterator deletedIterator = deletedItems.iterator();
            while (addedIterator.hasNext()) {
                final FileSnapshot snapshot1 = (FileSnapshot) addedIterator.next();
                final FileSnapshot snapshot2 = (FileSnapshot) deletedIterator.next();
                FileEvent event = null;
                // The same path on both sides means only recorded fields differ, which is reported
                // as Changed.
                if (snapshot1 == null || snapshot1.getPath().equals(snapshot2 == null ? null : snapshot2.getPath())) {
                    if (snapshot1 != null) {
                        final File file = new File(snapshot1.getPath());
                        event = new FileEvent.Changed(this, file);
                    }
                } else {
                    final File addedFile = new File(snapshot1.getPath());
                    final File deletedFile = new File(snapshot2.getPath());
                    event = new FileEvent.Renamed(this, addedFile, deletedFile);
                }
                if (event != null) {
                    changes.add(event);
                }
            }
        } else if (oldSize < newSize) {
            // Example with Size watched: old [a(size 1)] and new [a(size 2), b] give Changed(a)
            // and Added(b); deleted entries whose path is not re-added produce no event in this
            // branch.
            final java.util.List added = findMissing(newItems, oldItems);
            final Set deletedPaths = pathsOf(findMissing(oldItems, newItems));
            for (java.util.Iterator iterator = added.iterator(); iterator.hasNext(); ) {
                final FileSnapshot item = (FileSnapshot) iterator.next();
                final File file = new File(item.getPath());
                final FileEvent event;
                if (deletedPaths.contains(item.getPath())) {
                    event = new FileEvent.Changed(this, file);
                } else {
                    event = new FileEvent.Added(this, file);
                }
                changes.add(event);
            }
        } else if (oldSize > newSize) {
            // Each deleted entry becomes Deleted, or Changed when an added entry shares its path;
            // added entries without such a match produce no event.
            final java.util.List deleted = findMissing(oldItems, newItems);
            final Set addedPaths = pathsOf(findMissing(newItems, oldItems));
            for (java.util.Iterator iterator = deleted.iterator(); iterator.hasNext(); ) {
                final FileSnapshot item = (FileSnapshot) iterator.next();
                final File file = new File(item.getPath());
                final FileEvent event;
                if (addedPaths.contains(item.getPath())) {
                    event = new FileEvent.Changed(this, file);
                } else {
                    event = new FileEvent.Deleted(this, file);
                }
                changes.add(event);
            }
        }
        return changes;
    }

    /**
     * Returns the items of the first list that are not found in the sorted second list.
     */
    private static java.util.List findMissing(final java.util.List list1, final java.util.List list2) {
        java.util.List missing = new LinkedList();
        for (java.util.Iterator iterator = list1.iterator(); iterator.hasNext(); ) {
            final FileSnapshot snapshot = (FileSnapshot) iterator.next();
            // A negative result means no element of list2 compares equal, which is only meaningful
            // because snapshotFolder leaves list2 sorted by FileSnapshot's natural order.
            if (Collections.binarySearch(list2, snapshot) < 0) {
                missing.add(snapshot);
            }
        }
        return missing;
    }

    /**
     * Builds a set of paths so the size-mismatch branches can test for a shared path in constant
     * time; duplicate paths collapse.
     */
    private static Set pathsOf(final java.util.List items) {
        final Set paths = new java.util.HashSet();
        for (java.util.Iterator iterator = items.iterator(); iterator.hasNext(); ) {
            paths.add(((FileSnapshot) iterator.next()).getPath());
        }
        return paths;
    }

    private java.util.List snapshotFolder(final File folder, final boolean recursive) throws CloneNotSupportedException {
        final FileEventFilter filter = getFilter();
        // The filter applies only when it also implements java.io.FileFilter. Directories pass
        // through it too, so a rejected directory's subtree is never scanned.
        final java.io.FileFilter ff = filter instanceof FileFilter ? (FileFilter) filter : null;
        final File[] children = (ff == null) ? folder.listFiles() : folder.listFiles(ff);
        // listFiles gives null for an unreadable folder or a non-directory, which yields an empty
        // scan rather than an error.
        if (children == null) {
            return java.util.Collections.emptyList();
        }

        final java.util.List snapshot = new ArrayList(children.length);
        final File[] items = children;
        final int count = children.length;
        for (int i = 0; i < count; ++i) {
            final File child = items[i];
            long fileSize = 0L;
            long attributes = 0L;
            long accessTime = 0L;

            final Set options = getOptions();
            // Only files record fields, so directories differ only by appearing or disappearing. A
            // field is filled only when its option is set, so unwatched fields never make
            // snapshots differ.
            if (child.isFile()) {
                if (options.contains(WatchingAttributes.Size)) {
                    fileSize = child.length();
                }

                if (options.contains(WatchingAttributes.Attributes)) {
                    final UnsignedInt value = new UnsignedInt();
                    getAttributesFn.invoke(value, new WideString(child.getAbsolutePath()));
                    attributes = value.getValue();
                }

                if (options.contains(WatchingAttributes.AccessDate) || options.contains(WatchingAttributes.ModifiedDate)) {
                    // Both date options record the last-modified time.
                    accessTime = child.lastModified();
                }
            }
            final String path = child.getAbsolutePath();
            final FileSnapshot fileSnapshot = new FileSnapshot(path, fileSize, attributes, accessTime);
            snapshot.add(fileSnapshot);
            // Subfolder entries follow their folder's entry; the sort below orders the combined
            // list.
            if (child.isDirectory() && recursive) {
                snapshot.addAll(snapshotFolder(child, recursive));
            }
        }
        Collections.sort(snapshot);
        return snapshot;
    }

    protected final void stopWatching() throws CloneNotSupportedException {
        final NativeInt handle = new NativeInt();
        final long code = findCloseFn.invoke(handle, watchHandle);
        // Zero from FindCloseChangeNotification means failure.
        if (handle.getValue() == 0L) {
            final String details = WinErrors.formatMessage(code);
            throw new RuntimeException("Failed to stop FATWatcher: " + details);
        }
    }

    protected final void release() {
        // After this, readEvents would find no baseline, so it must not run again.
        snapshot.clear();
        snapshot = null;
    }
}
