/*
 * Runs a FileWatcher on a JUnit temporary folder and checks, through an EventQueue listener, which
 * events real file operations produce. Each test sets the watcher field, either through start() or
 * directly, so the after-each hook can stop it. Tests then change files and await an event of a
 * given kind about a given file within the queue's ten-second limit. Events passed over while
 * waiting stay in the queue's seen list, which the filter tests scan to show nothing unwanted was
 * delivered.
 */
package com.teamdev.filewatch;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.util.EnumSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The Linux job: FileWatcher.create picks the inotify watcher, and its listeners get the events of
 * a real temporary folder.
 */
class FileWatcherTest {

    @TempDir
    File folder;

    private FileWatcher watcher;
    private final EventQueue events = new EventQueue();

    private FileWatcher start() {
        watcher = FileWatcher.create(folder);
        watcher.addFileEventsListener(events);
        watcher.start();
        return watcher;
    }

    /**
     * The running check matters, because stop() on a stopped watcher throws IllegalStateException,
     * and several tests stop the watcher themselves.
     */
    @AfterEach
    void stopWatcher() {
        if (watcher != null && watcher.isRunning()) {
            watcher.stop();
        }
    }

    @Test
    void reportsFileAndFolderEventsInTheTreeAndStops() throws Exception {
        File sub = new File(folder, "sub");
        assertTrue(sub.mkdir());
        start();
        // On Linux, create must pick the inotify watcher; the cast in the buffer-size test depends
        // on this.
        assertEquals("com.teamdev.filewatch.linux.INotifyWatcher", watcher.getClass().getName());

        File a = new File(folder, "a.txt");
        Files.writeString(a.toPath(), "one");
        // await takes events in queue order, so the Changed for a.txt must arrive after its Added.
        events.await(FileEvent.Added.class, a);
        events.await(FileEvent.Changed.class, a);
        File b = new File(folder, "b.txt");
        assertTrue(a.renameTo(b));
        // A rename is reported under the new file, and the old file is read back from the event.
        FileEvent.Renamed renamed = events.await(FileEvent.Renamed.class, b);
        assertEquals(a, renamed.getOldFile());
        assertTrue(b.delete());
        events.await(FileEvent.Deleted.class, b);

        File inSub = new File(sub, "c.txt");
        Files.writeString(inSub.toPath(), "two");
        events.await(FileEvent.Added.class, inSub);

        // A folder made after start must be watched too, since an event for a file inside it is
        // awaited next.
        File newFolder = new File(folder, "new");
        assertTrue(newFolder.mkdir());
        events.await(FileEvent.Added.class, newFolder);
        File inNew = new File(newFolder, "d.txt");
        Files.writeString(inNew.toPath(), "three");
        events.await(FileEvent.Added.class, inNew);
        File renamedFolder = new File(folder, "renamed");
        assertTrue(newFolder.renameTo(renamedFolder));
        events.await(FileEvent.Renamed.class, renamedFolder);

        watcher.stop();
        assertFalse(watcher.isRunning());
        // The check assumes the watcher's threads have names ending in "Thread" followed by the
        // watcher's hash code; any such thread left after stop fails the test.
        String suffix = String.valueOf(watcher.hashCode());
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            assertFalse(thread.getName().endsWith("Thread" + suffix), thread.getName() + " still runs");
        }
    }

    /**
     * After a watched subfolder is renamed, events inside it and inside its nested folder must use
     * paths under the new name, not the old one.
     */
    @Test
    void eventsInARenamedSubfolderCarryItsNewPath() throws Exception {
        File sub = new File(folder, "sub");
        File nested = new File(sub, "nested");
        assertTrue(nested.mkdirs());
        start();

        File renamed = new File(folder, "renamed");
        assertTrue(sub.renameTo(renamed));
        events.await(FileEvent.Renamed.class, renamed);
        File inRenamed = new File(renamed, "a.txt");
        Files.writeString(inRenamed.toPath(), "x");
        events.await(FileEvent.Added.class, inRenamed);
        File inNested = new File(renamed, "nested/b.txt");
        Files.writeString(inNested.toPath(), "x");
        events.await(FileEvent.Added.class, inNested);
    }

    @Test
    void maskFilterKeepsOnlyMatchingNames() throws Exception {
        watcher = FileWatcher.create(folder);
        watcher.setFilter(new FileMaskFilter("*.txt"));
        watcher.addFileEventsListener(events);
        watcher.start();

        Files.writeString(new File(folder, "skip.log").toPath(), "x");
        File kept = new File(folder, "kept.txt");
        Files.writeString(kept.toPath(), "x");
        // seen holds only the events taken before kept.txt's Changed, so the check relies on
        // skip.log, written first, having its events queued earlier.
        events.await(FileEvent.Changed.class, kept);
        for (FileEvent event : events.seen) {
            assertTrue(event.getFile().getName().endsWith(".txt"), "filtered out: " + event);
        }
    }

    @Test
    void withoutSubtreeSubfoldersAreNotWatched() throws Exception {
        File sub = new File(folder, "sub");
        assertTrue(sub.mkdir());
        watcher = FileWatcher.create(folder);
        Set<WatchingAttributes> options = EnumSet.allOf(WatchingAttributes.class);
        options.remove(WatchingAttributes.Subtree);
        watcher.setOptions(options);
        watcher.addFileEventsListener(events);
        watcher.start();

        Files.writeString(new File(sub, "hidden.txt").toPath(), "x");
        File top = new File(folder, "top.txt");
        Files.writeString(top.toPath(), "x");
        // As in the mask test, hidden.txt is written first, so any event for it would already be
        // in seen by the time top.txt's Added arrives.
        events.await(FileEvent.Added.class, top);
        for (FileEvent event : events.seen) {
            assertFalse(event.getFile().getName().equals("hidden.txt"), "subfolder event: " + event);
        }
    }

    @Test
    void listenerCanStopTheWatcher() throws Exception {
        CountDownLatch stopped = new CountDownLatch(1);
        start();
        // This listener is added after start, so it also checks that listeners can be added while
        // the watcher runs.
        watcher.addFileEventsListener(new FileEventsListener() {
            public void fileAdded(FileEvent.Added e) {
                // stop() is called from inside a callback; if it blocked there, the latch would
                // never count down and the wait below would time out.
                watcher.stop();
                stopped.countDown();
            }

            public void fileChanged(FileEvent.Changed e) {
            }

            public void fileDeleted(FileEvent.Deleted e) {
            }

            public void fileRenamed(FileEvent.Renamed e) {
            }
        });

        Files.writeString(new File(folder, "a.txt").toPath(), "x");
        assertTrue(stopped.await(10, TimeUnit.SECONDS), "stop() called by a listener did not return");
        assertFalse(watcher.isRunning());
    }

    @Test
    void largerBufferSizeSetWhileRunningLosesNoEvents() throws Exception {
        start();
        ((com.teamdev.filewatch.linux.INotifyWatcher) watcher).setBufferSize(65536);

        // A 200-character prefix makes each name long, and so each event record, which carries the
        // name, is large too; 200 such files test the larger buffer under load.
        String prefix = "x".repeat(200);
        for (int i = 0; i < 200; i++) {
            Files.writeString(new File(folder, prefix + i).toPath(), "x");
        }
        for (int i = 0; i < 200; i++) {
            events.await(FileEvent.Added.class, new File(folder, prefix + i));
        }
    }

    @Test
    void startTwiceAndStopWhenStoppedAreRefused() {
        start();
        assertThrows(IllegalStateException.class, watcher::start);
        watcher.stop();
        assertThrows(IllegalStateException.class, watcher::stop);
    }

    /**
     * create refuses null and a folder that does not exist, and setOptions refuses null, an empty
     * set and a set holding only Subtree.
     */
    @Test
    void createAndSetOptionsRefuseBadInput() {
        assertThrows(NullPointerException.class, () -> FileWatcher.create(null));
        assertThrows(IllegalArgumentException.class, () -> FileWatcher.create(new File(folder, "missing")));

        FileWatcher created = FileWatcher.create(folder);
        assertThrows(NullPointerException.class, () -> created.setOptions(null));
        assertThrows(IllegalArgumentException.class, () -> created.setOptions(EnumSet.noneOf(WatchingAttributes.class)));
        assertThrows(IllegalArgumentException.class, () -> created.setOptions(EnumSet.of(WatchingAttributes.Subtree)));
        // The defaults are every attribute, and the refused setOptions calls must leave them as
        // they were.
        assertEquals(EnumSet.allOf(WatchingAttributes.class), created.getOptions());
    }

    @Test
    void movedEventReachesRenameListeners() throws Exception {
        FileWatcher created = FileWatcher.create(folder);
        File file = new File(folder, "to");
        // await matches with isInstance, so this passes only if a Moved event, made with the new
        // file first and the old second, reaches fileRenamed as a Renamed.
        new FileEvent.Moved(created, file, new File(folder, "from")).dispatch(events);
        events.await(FileEvent.Renamed.class, file);
    }
}
