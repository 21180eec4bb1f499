/*
 * Watches a folder, and with the Subtree option its subfolders, for file changes through inotify,
 * using an epoll set so readEvents can block until inotify has data. startWatching creates both
 * descriptors and adds the watches, readEvents decodes the queued records into FileEvents,
 * stopWatching wakes a blocked poll, and release closes everything. watchPaths and movedFiles
 * carry state between readEvents calls: which folder each watch belongs to, and the old name from
 * the first half of a rename.
 */
package com.teamdev.filewatch.linux;

import com.jniwrapper.Function;
import com.jniwrapper.Parameter;
import com.jniwrapper.ShortValue;
import com.jniwrapper.UnsignedInt;
import com.jniwrapper.NativeLong;
import com.jniwrapper.NativeInt;
import com.jniwrapper.AnsiString;
import com.jniwrapper.NativeArray;
import com.teamdev.filewatch.FileEvent;
import com.teamdev.filewatch.FileWatcher;
import com.teamdev.filewatch.WatchingAttributes;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class INotifyWatcher extends FileWatcher {

    private final Function readFunction;
    private final Function ioctlFunction;
    private final Function lxstat64Function;

    private InotifyDescriptor inotifyDescriptor;
    private EpollDescriptor epollDescriptor;

    /**
     * Default 1024; read only in startWatching, so a change takes effect at the next start.
     */
    private int bufferSize = 1024;
    private NativeArray eventBuffer;
    private int eventBufferSize;

    /**
     * ioctl request code used in readEvents; the call writes a count into the bytesAvailable value
     * passed with it.
     */
    private final NativeInt bytesAvailableValue = new NativeInt(0x541b);

    /**
     * Maps each watch to its folder's absolute path; readEvents looks entries up with a fresh
     * WatchDescriptor built from an event's number, so keys must compare equal by that number.
     */
    private final Map watchPaths = new HashMap();
    private final Map movedFiles = new HashMap();

    public INotifyWatcher(File folder) {
        super(folder);

        LibC libC = LibC.getInstance();

        readFunction = libC.getFunction("read");
        ioctlFunction = libC.getFunction("ioctl");
        lxstat64Function = libC.getFunction("__lxstat64");
    }

    /**
     * Adds a watch for folder and records its path, then with the Subtree option recurses into
     * each child that is a real directory; a failed watch throws and stops the whole walk.
     * addToMap is true only for the root and becomes WatchDescriptor's subtree flag.
     */
    private void watchFolder(File folder, boolean addToMap) throws CloneNotSupportedException {
        WatchDescriptor watchDescriptor = new WatchDescriptor(inotifyDescriptor, folder, addToMap, getOptions());
        if (!watchDescriptor.isValid()) {
            throw new RuntimeException("Could not open folder: " + folder);
        }

        watchPaths.put(watchDescriptor, folder.getAbsolutePath());

        File[] files = folder.listFiles();
        if (files != null) {
            boolean recursive = getOptions().contains(WatchingAttributes.Subtree);

            for (File file : files) {
                NativeLong rc = new NativeLong();
                StatBuffer statBuffer = new StatBuffer();
                // Uses the stat that does not follow links, so a link to a folder is seen as a
                // link and skipped below. This keeps recursion out of link cycles. Version 1 is
                // the x86_64 struct stat layout.
                lxstat64Function.invoke(rc, new NativeLong(1L), new AnsiString(file.getAbsolutePath()), new com.jniwrapper.Pointer(statBuffer));
                if (rc.getValue() == -1) {

                    // Could not stat the file
                    continue;
                }

                boolean isSymbolicLink = statBuffer.isSymbolicLink();
                if (isSymbolicLink) {
                    continue;
                }

                if (recursive) {
                    boolean isDirectory = statBuffer.isDirectory();
                    if (isDirectory) {
                        watchFolder(file, false);
                    }
                }
            }
        }
    }

    /**
     * The inotify descriptor must exist before it joins the epoll set and before watchFolder adds
     * watches to it; if either creation fails, the call throws with the errno text.
     */
    @Override
    protected final void startWatching() throws CloneNotSupportedException {
        inotifyDescriptor = new InotifyDescriptor();
        if (!inotifyDescriptor.isValid()) {
            throw new RuntimeException("Could not create INotify descriptor. " + Errno.getErrorMessage());
        }

        epollDescriptor = new EpollDescriptor();
        if (!epollDescriptor.isValid()) {
            throw new RuntimeException("Could not create EPoll descriptor. " + Errno.getErrorMessage());
        }

        epollDescriptor.addFd((int) inotifyDescriptor.getValue());

        eventBufferSize = getBufferSize();
        // read is given eventBufferSize as a byte count, which an array of that many ShortValue
        // elements has room for.
        eventBuffer = new NativeArray(ShortValue.class, eventBufferSize);

        watchFolder(getFolder(), true);
    }

    /**
     * Takes inotify out of the epoll set; removeFd's pipe write lets a readEvents call blocked in
     * poll return.
     */
    @Override
    protected final void stopWatching() throws CloneNotSupportedException {
        epollDescriptor.removeFd((int) inotifyDescriptor.getValue());
    }

    /**
     * Closes the epoll instance and its pipe, removes every watch in watchPaths, then closes
     * inotify; both fields end null, so later readEvents calls return empty lists.
     */
    @Override
    protected final void release() throws CloneNotSupportedException {
        if (epollDescriptor != null && epollDescriptor.isValid()) {
            epollDescriptor.close();
        }
        epollDescriptor = null;

        if (inotifyDescriptor != null && inotifyDescriptor.isValid()) {
            Set set = watchPaths.keySet();
            for (Iterator it = set.iterator(); it.hasNext();) {
                ((WatchDescriptor) it.next()).removeWatch();
            }

            InotifyDescriptor descriptor = inotifyDescriptor;

            if (descriptor.isValid()) {
                Function closeFunction = LibC.getInstance().getFunction("close");
                NativeLong rc = new NativeLong();
                closeFunction.invoke(rc, descriptor);
                if (rc.getValue() != -1L) {
                    descriptor.setValue(-1L);
                }
            }
        }
        inotifyDescriptor = null;
    }

    /**
     * Returns an empty list when not running, when either descriptor is gone, when poll reports
     * nothing, or when there are no bytes to read.
     */
    @Override
    protected final List readEvents() throws CloneNotSupportedException {
        if (isRunning() && inotifyDescriptor != null && inotifyDescriptor.isValid()) {
            if (epollDescriptor == null || !epollDescriptor.isValid()) {
                return Collections.emptyList();
            }

            if (!epollDescriptor.poll()) {
                return Collections.emptyList();
            }

            NativeInt bytesAvailable = new NativeInt(0);
            ioctlFunction.invoke(null, inotifyDescriptor, bytesAvailableValue, new com.jniwrapper.Pointer(bytesAvailable));

            if (bytesAvailable.getValue() <= 0) {
                return Collections.emptyList();
            }

            // read's return value replaces the ioctl count, so from here bytesAvailable holds the
            // bytes actually read.
            readFunction.invoke(bytesAvailable, inotifyDescriptor, eventBuffer, new NativeLong(eventBufferSize));

            if (bytesAvailable.getValue() <= 0) {
                return Collections.emptyList();
            }

            long eventsBufferSize = bytesAvailable.getValue();
            long oneEventSize = (new InotifyEvent()).getSize();
            long eventsRead = 0;

            List changes = new LinkedList();
            // Each pass decodes the record at offset eventsRead and moves on by header size plus
            // name length; a record with a 16-byte name advances by oneEventSize + 16.
            while (eventsBufferSize > 0) {
                InotifyEvent inotifyEvent = new InotifyEvent();
                inotifyEvent.readBytes(Parameter.toBytes(eventBuffer), (int) eventsRead);
                long eventSize = inotifyEvent.getLength();
                // Only records with a name are re-read with a name field, so getName2 is empty for
                // events on a watched folder itself.
                if (eventSize > 0) {
                    inotifyEvent = new InotifyEvent((int) (oneEventSize + eventSize));
                    inotifyEvent.readBytes(Parameter.toBytes(eventBuffer), (int) eventsRead);
                }

                eventSize += oneEventSize;
                eventsBufferSize -= eventSize;
                eventsRead += eventSize;

                WatchDescriptor watchDescriptor = new WatchDescriptor((int) inotifyEvent.getWatchDescriptor(), inotifyDescriptor);
                String watchedFolder = (String) watchPaths.get(watchDescriptor);
                File file = new File(watchedFolder + File.separatorChar + inotifyEvent.getName2());

                FileEvent event = null;

                // Only the first matching check counts, so a record with several bits set yields
                // at most one event.
                if (inotifyEvent.isCreated()) {
                    event = new FileEvent.Added(this, file);

                    if (inotifyEvent.isDirectoryEvent() && getOptions().contains(WatchingAttributes.Subtree)) {
                        watchFolder(file, false);
                    }
                } else if (inotifyEvent.isSelfDeleted()) {
                    event = new FileEvent.Deleted(this, file);

                    watchPaths.remove(watchDescriptor);
                    watchDescriptor.removeWatch();
                } else if (inotifyEvent.isDeleted()) {
                    event = new FileEvent.Deleted(this, file);
                } else if (inotifyEvent.isModified()) {
                    // Changed events skip the FileName and DirectoryName filter below.
                    changes.add(new FileEvent.Changed(this, file));
                } else if (inotifyEvent.isSelfMoved()) {
                    event = new FileEvent.Renamed(this, file, new File(watchedFolder));

                    watchPaths.put(watchDescriptor, file.getAbsolutePath());
                } else if (inotifyEvent.isMovedFrom()) {
                    movedFiles.put(new UnsignedInt(inotifyEvent.getCookie()), file);
                } else {
                    if (inotifyEvent.isMovedTo()) {
                        File prevName = (File) movedFiles.remove(new UnsignedInt(inotifyEvent.getCookie()));
                        // A moved-to with no stored partner, such as a file moved in from
                        // elsewhere, gives no event.
                        if (prevName != null) {
                            event = new FileEvent.Renamed(this, file, prevName);
                            // A renamed folder's watch, and those below it, resolve against the new path.
                            String oldPath = prevName.getAbsolutePath();
                            for (Iterator it = watchPaths.entrySet().iterator(); it.hasNext();) {
                                Map.Entry entry = (Map.Entry) it.next();
                                String path = (String) entry.getValue();
                                // Renaming /a/b to /a/x turns /a/b into /a/x and /a/b/c into
                                // /a/x/c; /a/bc is left alone because of the separator check.
                                if (path.equals(oldPath) || path.startsWith(oldPath + File.separatorChar)) {
                                    entry.setValue(file.getAbsolutePath() + path.substring(oldPath.length()));
                                }
                            }
                        }
                    }
                }

                // A directory event passes if DirectoryName is set and otherwise falls to the
                // FileName test, so with only FileName set a new folder is still reported.
                if (event != null) {
                    if (inotifyEvent.isDirectoryEvent() && getOptions().contains(WatchingAttributes.DirectoryName)) {
                        changes.add(event);
                    } else {
                        if (getOptions().contains(WatchingAttributes.FileName)) {
                            changes.add(event);
                        }
                    }
                }
            }

            return changes;
        } else {
            return Collections.emptyList();
        }
    }

    public final int getBufferSize() {
        return bufferSize;
    }

    /**
     * Read by startWatching to size the buffer and each read's byte limit.
     */
    public final void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }
}
