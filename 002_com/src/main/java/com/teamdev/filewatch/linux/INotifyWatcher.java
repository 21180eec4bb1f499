/*
 * Watches a folder tree through inotify and turns the kernel's records into FileEvent objects.
 * startWatching opens the inotify and epoll descriptors and adds one watch per folder, recording
 * each watch's path in watchMap. readEvents waits in epoll, reads the pending inotify bytes, walks
 * the variable-length records and passes each event to dispatchEvent, which filters by the
 * watching options and watches new folders. Moved-from and moved-to records are paired by cookie;
 * when no partner arrives, a timer task reports a deletion through pendingEvents. release removes
 * the watches and closes the descriptors.
 */
package com.teamdev.filewatch.linux;

import com.jniwrapper.AnsiStringParameter;
import com.jniwrapper.ArrayValue;
import com.jniwrapper.ByteValue;
import com.jniwrapper.Function;
import com.jniwrapper.Int32;
import com.jniwrapper.IntValue;
import com.jniwrapper.NativeObject;
import com.jniwrapper.NativePointer;
import com.jniwrapper.Pointer;
import com.teamdev.filewatch.FileEvent;
import com.teamdev.filewatch.FileWatcher;
import com.teamdev.filewatch.WatchingAttributes;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Linux implementation of {@link FileWatcher FileWatcher} that uses INotify to watch file system events.
 *
 */
public final class INotifyWatcher extends FileWatcher {

    private final Function readFunction;
    private final Function ioctlFunction;
    private final Function lstatFunction;

    /**
     * True unless the noFakeRenames system property is set to true, so renames inside one folder
     * are reported as Renamed by default.
     */
    private static final boolean fakeRenames =
        !Boolean.getBoolean("teamdev.jxfilewatcher.noFakeRenames");

    /**
     * False unless the reportMoveEvents system property is set to true; when set, it enables Moved
     * events for moves between folders.
     */
    private static final boolean reportMoveEvents =
        Boolean.getBoolean("teamdev.jxfilewatcher.reportMoveEvents");

    /**
     * When true, moved-from records are held back while they wait for their moved-to partner,
     * which relies on the timer and on the epoll timeout. With both properties at their defaults
     * this is true.
     */
    private static final boolean reportMovedEvents = reportMoveEvents || fakeRenames;

    /**
     * This descriptor represents the INotify instance to work with.
     */
    private InotifyDescriptor inotifyDescriptor;

    /**
     * This descriptor represents the ePoll instance used to optionally detect
     * INotify events timeouts.
     */
    private EpollDescriptor epollDescriptor;

    /**
     * This is the size of the buffer used to read the events.
     */
    private int bufferSize = 1024;

    /**
     * This buffer stores the read events.
     */
    private ArrayValue eventBuffer;

    /**
     * Timer used when reporting moved events.
     */
    private Timer pollTimer;

    /**
     * Timer latency used to poll the watch descriptor when reporting move events.
     */
    private int pollDelay;

    /**
     * Number of moved-from events recorded since the last reset.
     */
    private int pendingCount;

    /**
     * Constant used to quantify how many bytes are pending on the watch descriptor.
     */
    private final Int32 fionreadCode = new Int32(0x541B);

    /**
     * {@link com.teamdev.filewatch.linux.WatchDescriptor WatchDescriptor} to
     * folder path map.
     */
    private final BiMap<WatchDescriptor, String> watchMap = new BiMap<WatchDescriptor, String>();

    /**
     * Move cookie to {@link java.io.File File} map used to track pending deleted event
     * (timeout is used to report the file as deleted).
     */
    private final Map<IntValue, File> pendingDeletes = Collections.synchronizedMap(new HashMap<IntValue, File>());

    /**
     * List of events produced by timed out pending deletes.
     */
    private final List<FileEvent> pendingEvents = Collections.synchronizedList(new LinkedList<FileEvent>());

    /**
     * Each level pairs a count of waiting moved-from records (load) with the delay in milliseconds
     * used once that count is reached (fileCount). adjustPollDelay looks levels up by exact load.
     */
    private enum LoadLevel {

        BELOW_HUNDRED_FILES_LOAD(20, 0),
        OVER_HUNDRED_FILES_LOAD(300, 100),
        FIVE_HUNDRED_FILES_LOAD(500, 800),
        THOUSAND_FILES_LOAD(1000, 1300),
        FIVE_THOUSAND_FILES_LOAD(5000, 1700),
        TEN_THOUSAND_FILES_LOAD(10000, 2500),
        UPPER_LIMIT(100000, 5000);

        private final int fileCount;
        private final int load;

        public static LoadLevel[] all() {
            return (LoadLevel[]) values().clone();
        }

        LoadLevel(int fileCount, int load) {
            this.fileCount = fileCount;
            this.load = load;
        }

        public final int getLoad() {
            return load;
        }

        public final int getFileCount() {
            return fileCount;
        }
    }

    /**
     * Restores the 20 ms delay of the lowest level and restarts the count. It runs on start and
     * whenever no moved-from record is left waiting.
     */
    private void resetPollDelay() {
        pollDelay = LoadLevel.BELOW_HUNDRED_FILES_LOAD.getFileCount();
        pendingCount = 0;
    }

    /**
     * Creates an INotify watcher for a folder given its path.
     *
     * @param folder Folder to watch (full path).
     */
    public INotifyWatcher(File folder) {
        super(folder);

        readFunction = LibC.getInstance().getFunction("read");
        ioctlFunction = LibC.getInstance().getFunction("ioctl");
        lstatFunction = LibC.getInstance().getFunction("__lxstat64");
    }

    /**
     * Adds a watch on a folder and, with the Subtree option, on all of its subfolders (recursive function).
     *
     * @param folder   The parent folder to watch.
     * @param watchTop Set to true to also watch the folder itself for deletion and moving. False otherwise.
     */
    private void watchFolder(File folder, boolean watchTop) {
        // Only the top folder gets the self-delete and self-move flags; subfolders are added with
        // watchTop false.
        WatchDescriptor wd = new WatchDescriptor(inotifyDescriptor, folder, watchTop, getOptions());

        if (wd.isValid()) {
            watchMap.put(wd, folder.getAbsolutePath());
            File[] folderList = folder.listFiles();

            // Version argument for __lxstat64, picked per architecture. It stays null on an
            // undefined architecture, where FileStat.create also returns null.
            NativePointer version = null;
            if (Arch.getCurrent() == Arch.i386) {
                version = new NativePointer(3L);
            } else if (Arch.getCurrent() == Arch.x86_64) {
                version = new NativePointer(1L);
            }

            // listFiles returns null when the folder cannot be listed, and then only the folder
            // itself is watched.
            if (folderList != null) {
                boolean processSubtree = getOptions().contains(WatchingAttributes.Subtree);
                for (File entry : folderList) {
                    final NativePointer result = new NativePointer();
                    final FileStat stat = FileStat.create();
                    lstatFunction.invoke(result, version, new AnsiStringParameter(entry.getAbsolutePath()), new Pointer(stat));
                    if (result.getValue() != -1L) {
                        // Using lstat means a linked directory is never followed, so the recursion
                        // cannot loop through link cycles.
                        if (!stat.isSymbolicLink()) {
                            if (processSubtree && stat.isDirectory()) {
                                watchFolder(entry, false);
                            }
                        }
                    }
                }
            }
        } else {
            // A folder that inotify refuses to watch aborts the caller. This includes a folder
            // reached during recursion and a new folder added from dispatchEvent.
            throw new RuntimeException("Could not open folder: " + folder);
        }
    }

    @Override
    protected final void startWatching() {
        resetPollDelay();

        inotifyDescriptor = new InotifyDescriptor();
        if (!inotifyDescriptor.isValid()) {
            throw new RuntimeException("Could not create INotify descriptor. " + Errno.getLastErrorMessage());
        }

        epollDescriptor = new EpollDescriptor();
        if (!epollDescriptor.isValid()) {
            throw new RuntimeException("Could not create EPoll descriptor. " + Errno.getLastErrorMessage());
        }

        // Registers the inotify descriptor so that epoll reports when inotify has records to read.
        epollDescriptor.add((int) inotifyDescriptor.getValue());

        // The buffer is sized once here, so a later setBufferSize takes effect only on the next
        // start.
        eventBuffer = new ArrayValue(ByteValue.class, getBufferSize());

        if (reportMovedEvents) {
            pollTimer = new Timer("TimerThread" + hashCode());
        }

        // A timeout of -1 makes epoll_wait block until a descriptor is ready. A finite timeout is
        // set only while moved-from records are waiting.
        epollDescriptor.setTimeout(-1);

        watchFolder(getFolder(), true);
    }

    @Override
    protected final void stopWatching() {
        // Dropping inotify from epoll also writes to the wakeup pipe, so a thread blocked in
        // readEvents wakes up.
        epollDescriptor.remove((int) inotifyDescriptor.getValue());
    }

    @Override
    protected final void release() {
        // Each descriptor is closed only if it exists and is valid, and is then cleared, so
        // release can run after a partial start.
        if (epollDescriptor != null && epollDescriptor.isValid()) {
            epollDescriptor.closeDescriptor();
        }
        epollDescriptor = null;
        if (inotifyDescriptor != null && inotifyDescriptor.isValid()) {
            for (WatchDescriptor descriptor : watchMap.keySet()) {
                descriptor.removeWatch();
            }

            Function close = LibC.getInstance().getFunction("close");
            NativePointer result = new NativePointer();
            close.invoke(result, inotifyDescriptor);
            if (result.getValue() != -1L) {
                inotifyDescriptor.setValue(-1L);
            }
        }
        inotifyDescriptor = null;
        // Cancelling the timer discards any pending-delete tasks that have not run yet.
        if (pollTimer != null) {
            pollTimer.cancel();
        }
        pollTimer = null;
    }

    @Override
    protected final List<FileEvent> readEvents() {
        List<FileEvent> readEvents = Collections.emptyList();
        if (!isRunning() || inotifyDescriptor == null || !inotifyDescriptor.isValid()) {
            return readEvents;
        }

        boolean go = false;
        readEvents = new LinkedList<FileEvent>();

        // Loops until epoll reports readiness or the timer thread has queued deletions. The finite
        // timeout used while records wait lets the loop check pendingEvents regularly.
        if (reportMovedEvents) {
            if ((epollDescriptor == null) || !epollDescriptor.isValid()) {
                return Collections.emptyList();
            }
            boolean wait = false;
            while (!wait && isRunning()) {
                if (epollDescriptor.poll()) {
                    wait = true;
                    go = true;
                }
                if (!pendingEvents.isEmpty()) {
                    wait = true;
                    synchronized (pendingEvents) {
                        readEvents.addAll(pendingEvents);
                        pendingEvents.clear();
                    }
                    // Once no moved-from record is waiting, the timer has nothing left to report.
                    // epoll then goes back to blocking, and the delay and count restart.
                    if (pendingDeletes.isEmpty()) {
                        epollDescriptor.setTimeout(-1);
                        resetPollDelay();
                    }
                }
            }
        } else {
            // Without moved events a single blocking poll is made, and a false result returns no
            // events.
            if ((epollDescriptor == null) || !epollDescriptor.isValid() || !epollDescriptor.poll()) {
                return Collections.emptyList();
            }
            go = true;
        }
        if (go) {

            Int32 bytesLeft = new Int32(0);
            // FIONREAD fills bytesLeft with the number of bytes waiting on the inotify descriptor.
            // A count of none means the wakeup came from the pipe or there was nothing to read.
            ioctlFunction.invoke(null, inotifyDescriptor, fionreadCode, new Pointer(bytesLeft));
            if (bytesLeft.getValue() <= 0) {
                return Collections.emptyList();
            }

            // read reuses bytesLeft for its return value, the number of bytes actually read. This
            // can be less than the earlier count when the buffer is smaller, and -1 or 0 ends with
            // no events.
            readFunction.invoke(bytesLeft, inotifyDescriptor, eventBuffer, new NativePointer(NativeObject.toBytes(eventBuffer).length));
            if (bytesLeft.getValue() <= 0) {
                return Collections.emptyList();
            }

            long remainingEventBytes = bytesLeft.getValue();
            InotifyEvent event = new InotifyEvent();
            int baseEventSize = event.size();
            int pointer = 0;
            while (remainingEventBytes > 0) {
                event = new InotifyEvent();
                // The fixed header is read first to learn the name length, and then the record is
                // read again with room for the name. For example, with a 16-byte header and a name
                // length of 16, the record spans 32 bytes and pointer moves from 0 to 32.
                event.readBytes(NativeObject.toBytes(eventBuffer), pointer);
                long nameLength = event.getNameLength();
                if (nameLength > 0) {
                    event = new InotifyEvent((int) (baseEventSize + nameLength));
                    event.readBytes(NativeObject.toBytes(eventBuffer), pointer);
                }
                pointer += (int) (baseEventSize + nameLength);
                remainingEventBytes -= (long) (baseEventSize + nameLength);
                // The lookup needs WatchDescriptor keys to match by their numeric value, since a
                // new object is built from the record's watch number.
                WatchDescriptor watchDescriptor = new WatchDescriptor((int) event.getWatchDescriptor(), inotifyDescriptor);
                String prefix = watchMap.get(watchDescriptor);
                File file = new File(prefix + File.separatorChar + event.getName());
                FileEvent fEvent = null;
                // The branches are tested in this order, so a record carrying several flags is
                // handled only by the first branch that matches.
                if (event.isCreate()) {
                    fEvent = new FileEvent.Added(this, file);
                    dispatchEvent(readEvents, event.isDirectory(), file, fEvent, true);
                } else if (event.isDeleteSelf() || event.isMoveSelf()) {
                    // The self flags are set only on the top folder's watch, so the event names
                    // the watched root rather than the record's path.
                    fEvent = new FileEvent.Deleted(this, getFolder());
                    dispatchEvent(readEvents, event.isDirectory(), file, fEvent, true);
                } else if (event.isDelete()) {
                    fEvent = new FileEvent.Deleted(this, file);
                    dispatchEvent(readEvents, event.isDirectory(), file, fEvent, true);
                } else if (event.isModify()) {
                    readEvents.add(new FileEvent.Changed(this, file));
                } else if (event.isMovedFrom()) {
                    if (!reportMovedEvents) {
                        fEvent = new FileEvent.Deleted(this, file);
                        dispatchEvent(readEvents, event.isDirectory(), file, fEvent, true);
                    } else {
                        // The first waiting record switches epoll from blocking to the current
                        // delay, so readEvents wakes to collect the deletions the timer produces.
                        if (pendingDeletes.isEmpty()) {
                            epollDescriptor.setTimeout(pollDelay);
                        }
                        IntValue cookie = new IntValue(event.getCookie());
                        pendingDeletes.put(cookie, file);
                        pendingCount++;
                        adjustPollDelay();
                        // The delay comes from adjustPollDelay just above, so it already counts
                        // this record; the epoll timeout keeps the earlier value.
                        pollTimer.schedule(new PendingDeleteTask(cookie, event.isDirectory()), pollDelay);
                    }
                } else if (event.isMovedTo()) {
                    if (!reportMovedEvents) {
                        fEvent = new FileEvent.Added(this, file);
                        dispatchEvent(readEvents, event.isDirectory(), file, fEvent, true);
                    } else {
                        File pendingFile = pendingDeletes.remove(new IntValue(event.getCookie()));
                        boolean sameFolder = false;
                        if (pendingFile != null) {
                            String pendingFilePath = pendingFile.getAbsolutePath();
                            int sepIndex = pendingFilePath.lastIndexOf(File.separator);
                            String filePath = file.getAbsolutePath();
                            // Same folder means the last separator sits at the same index and the
                            // text before it matches. /a/b/x to /a/b/y compares "/a/b" on both
                            // sides and matches, while /a/b/x to /a/c/y has the same index but
                            // differs.
                            if (sepIndex == filePath.lastIndexOf(File.separator)) {
                                sameFolder = filePath.regionMatches(0, pendingFilePath, 0, sepIndex);
                                // renamed within the same parent folder: the watch map now points to the new path,
                                // also for the watched folders below it
                                if (sameFolder) {
                                    watchMap.replaceValue(pendingFilePath, filePath);
                                    // Watches on descendants are rewritten too: with /a/b renamed
                                    // to /a/c, a watch on /a/b/d becomes /a/c/d. The separator in
                                    // the prefix test keeps /a/bb from matching.
                                    for (WatchDescriptor key : watchMap.keySet()) {
                                        String path = watchMap.get(key);
                                        if (path.startsWith(pendingFilePath + File.separator)) {
                                            watchMap.put(key, filePath + path.substring(pendingFilePath.length()));
                                        }
                                    }
                                }
                            }
                            // Renamed and Moved take the new file first and the old one second.
                            // Otherwise the move is split into a deletion of the old path, which
                            // starts no watch, and an addition of the new path.
                            if (fakeRenames && sameFolder) {
                                fEvent = new FileEvent.Renamed(this, file, pendingFile);
                                dispatchEvent(readEvents, event.isDirectory(), file, fEvent, true);
                            } else if (reportMoveEvents && !sameFolder) {
                                fEvent = new FileEvent.Moved(this, file, pendingFile);
                                dispatchEvent(readEvents, event.isDirectory(), file, fEvent, true);
                            } else {
                                fEvent = new FileEvent.Deleted(this, pendingFile);
                                dispatchEvent(readEvents, event.isDirectory(), pendingFile, fEvent, false);
                                fEvent = new FileEvent.Added(this, file);
                                dispatchEvent(readEvents, event.isDirectory(), file, fEvent, true);
                            }

                        } else {
                            // no matching moved-from event was recorded for this cookie
                            fEvent = new FileEvent.Added(this, file);
                            dispatchEvent(readEvents, event.isDirectory(), file, fEvent, true);
                        }
                    }
                }
            }
        }
        return readEvents;
    }

    /**
     * Below the upper limit the delay changes only when the count equals a level's load exactly.
     * For example, the 100th waiting record sets 300 ms and the 800th sets 500 ms, and counts in
     * between keep the last delay.
     */
    private void adjustPollDelay() {
        if (pendingCount < LoadLevel.UPPER_LIMIT.getLoad()) {
            for (LoadLevel loadLevel : LoadLevel.all()) {
                if (pendingCount == loadLevel.getLoad()) {
                    pollDelay = loadLevel.getFileCount();
                    return;
                }
            }
        } else if (pendingCount % LoadLevel.TEN_THOUSAND_FILES_LOAD.getLoad() == 0) {
            // At 5000 and at each later multiple of 2500, the delay becomes about count * 9 + 800,
            // for example roughly 45800 ms at 5000. exp(log(n)) is cast to int before the
            // multiplication.
            pollDelay = (int) Math.exp(Math.log(pendingCount)) * 9 + 800;
        }
    }

    /**
     * Runs on the timer thread, which is why the pending map and list are synchronized.
     * isFolder carries the directory flag of the event.
     */
    private final class PendingDeleteTask extends TimerTask {

        private IntValue cookie;
        private boolean isFolder;

        public PendingDeleteTask(IntValue cookie, boolean isFolder) {
            this.cookie = cookie;
            this.isFolder = isFolder;
        }

        @Override
        public final void run() {
            // Removing by cookie means the deletion is reported at most once, whether the timer or
            // a matching moved-to gets there first.
            File file = pendingDeletes.remove(cookie);
            if (file != null) {
                FileEvent fEvent = new FileEvent.Deleted(INotifyWatcher.this, file);
                // The event goes to pendingEvents, which readEvents drains on its own thread.
                // watchNewFolder is false because a deleted folder needs no watch.
                dispatchEvent(pendingEvents, isFolder, file, fEvent, false);
            }
        }
    }

    /**
     * A directory event is kept when the DirectoryName option is set; in every other case,
     * including a directory without DirectoryName, the FileName option decides. Only an Added
     * directory passed with watchNewFolder under Subtree gets a new watch.
     */
    private void dispatchEvent(List<FileEvent> eventList, boolean isFolder, File file, FileEvent fEvent, boolean watchNewFolder) {
        if (fEvent != null) {
            if (isFolder && getOptions().contains(WatchingAttributes.DirectoryName)) {
                eventList.add(fEvent);
                if (watchNewFolder && getOptions().contains(WatchingAttributes.Subtree)) {
                    if (fEvent instanceof FileEvent.Added) {
                        watchFolder(file, false);
                    }
                }
            } else {
                if (getOptions().contains(WatchingAttributes.FileName)) {
                    eventList.add(fEvent);
                }
            }
        }
    }

    public final int getBufferSize() {
        return bufferSize;
    }

    public final void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }


}
