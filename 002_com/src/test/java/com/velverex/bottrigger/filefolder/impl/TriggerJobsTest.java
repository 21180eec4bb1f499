/*
 * Runs each trigger action end to end against real files in a JUnit temporary folder. start turns
 * alternating name/value strings into the attribute map, wraps a callback that counts and releases
 * a semaphore, and passes both to a trigger's startListen. Each test then changes the folder and
 * waits for the callback. FolderTrigger is given a "folder" URI, FileFolderTrigger a "file" URI,
 * and both take an "action" naming the change to report. Both triggers are shared singletons, so
 * every test ends by stopping all triggers on both of them.
 */
package com.velverex.bottrigger.filefolder.impl;

import com.velverex.bot.service.Trigger;
import com.velverex.bot.service.TriggerListenerContext;
import com.velverex.botcore.api.dto.Value;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Each job as the host runs it: the plug-in started with its attributes on real files, the
 * callback awaited with a timeout.
 */
class TriggerJobsTest {

    /**
     * A fresh directory for each test, so files left by one test never show up as changes in
     * another.
     */
    @TempDir
    Path dir;

    @AfterEach
    void stopAll() {
        // Both instances come from getInstance, so a trigger started in one test is still
        // registered on the same object in the next test unless it is stopped here.
        FolderTrigger.getInstance().stopAllTriggers();
        FileFolderTrigger.getInstance().stopAllTriggers();
    }

    /** Counts the callbacks of one started trigger. */
    static final class Fired {
        /**
         * count gives the exact number of callbacks for equality checks, while calls gives one
         * permit per callback so that each await consumes exactly one of them.
         */
        final AtomicInteger count = new AtomicInteger();
        final Semaphore calls = new Semaphore(0);

        void await() throws InterruptedException {
            // Waits up to ten seconds for one permit, and a timeout fails the test with the
            // message, so two awaits in a row need two separate callbacks.
            assertTrue(calls.tryAcquire(10, TimeUnit.SECONDS), "the trigger did not fire");
        }
    }

    /**
     * Attributes alternate name and value: ("folder", uri, "action", "file-created") gives two
     * entries, and an odd count throws at attributes[i + 1].
     */
    static Fired start(Trigger trigger, String uid, String... attributes) {
        Map<String, Value> map = new LinkedHashMap<>();
        for (int i = 0; i < attributes.length; i += 2) {
            map.put(attributes[i], new Value(attributes[i + 1]));
        }
        Fired fired = new Fired();
        // The count is raised before the permit is released, so once await returns, count already
        // includes that call; the callback's result is null.
        trigger.startListen(new TriggerListenerContext(uid, () -> {
            fired.count.incrementAndGet();
            fired.calls.release();
            return null;
        }, map));
        return fired;
    }

    /**
     * The uid is "folder-" plus the action, which is how stopListenStopsThatTriggersCallbacks can
     * name the trigger it stops.
     */
    private Fired folder(String action) {
        return start(FolderTrigger.getInstance(), "folder-" + action, "folder", dir.toUri().toString(),
                "action", action);
    }

    private Fired file(Path file, String action) {
        return start(FileFolderTrigger.getInstance(), "file-" + action, "file", file.toUri().toString(),
                "action", action);
    }

    /**
     * Adds one byte to an existing file, changing its content without creating or renaming it.
     */
    private static void append(Path file) throws IOException {
        Files.write(file, "x".getBytes(), StandardOpenOption.APPEND);
    }

    @Test
    void folderCreated() throws Exception {
        Fired fired = folder("folder-created");
        Files.createDirectory(dir.resolve("sub"));
        fired.await();
    }

    @Test
    void fileCreated() throws Exception {
        Fired fired = folder("file-created");
        Files.createFile(dir.resolve("a.txt"));
        fired.await();
    }

    @Test
    void deleted() throws Exception {
        // The file exists before the trigger starts, so the only change it sees is the deletion.
        Path a = Files.createFile(dir.resolve("a.txt"));
        Fired fired = folder("deleted");
        Files.delete(a);
        fired.await();
    }

    @Test
    void folderModified() throws Exception {
        File sub = Files.createDirectory(dir.resolve("sub")).toFile();
        Fired fired = folder("folder-modified");
        // Moves the folder's time back one minute; assertTrue fails the test at once if the time
        // could not be set, instead of waiting out the timeout.
        assertTrue(sub.setLastModified(sub.lastModified() - 60_000));
        fired.await();
    }

    @Test
    void fileModified() throws Exception {
        Path a = Files.createFile(dir.resolve("a.txt"));
        Fired fired = folder("file-modified");
        append(a);
        fired.await();
    }

    @Test
    void folderRenamed() throws Exception {
        Path sub = Files.createDirectory(dir.resolve("sub"));
        Fired fired = folder("folder-renamed");
        Files.move(sub, dir.resolve("sub2"));
        fired.await();
    }

    @Test
    void fileRenamed() throws Exception {
        Path a = Files.createFile(dir.resolve("a.txt"));
        Fired fired = folder("file-renamed");
        Files.move(a, dir.resolve("b.txt"));
        fired.await();
    }

    @Test
    void folderEventsBelowSubfoldersNeedActionDeep() throws Exception {
        Path sub = Files.createDirectory(dir.resolve("sub"));
        Fired direct = folder("file-created");
        // A second trigger on the same folder and action, differing only in action-deep.
        Fired deep = start(FolderTrigger.getInstance(), "deep", "folder", dir.toUri().toString(),
                "action", "file-created", "action-deep", "true");
        Files.createFile(sub.resolve("below.txt"));
        // This await takes the callback for below.txt, and the later deep.await takes the one for
        // direct.txt.
        deep.await();
        Files.createFile(dir.resolve("direct.txt"));
        direct.await();
        deep.await();
        // events reach a listener in order, so the deeper file was seen before the direct one
        assertEquals(1, direct.count.get());
    }

    @Test
    void fileCreatedWhenItDidNotExistYet() throws Exception {
        Path f = dir.resolve("f.txt");
        Fired fired = file(f, "created");
        Files.createFile(f);
        fired.await();
    }

    @Test
    void fileModified_fileTrigger() throws Exception {
        Path f = Files.createFile(dir.resolve("f.txt"));
        Fired fired = file(f, "modified");
        append(f);
        fired.await();
    }

    @Test
    void fileRenamed_fileTrigger() throws Exception {
        Path f = Files.createFile(dir.resolve("f.txt"));
        Fired fired = file(f, "renamed");
        Files.move(f, dir.resolve("g.txt"));
        fired.await();
    }

    @Test
    void fileDeleted_fileTrigger() throws Exception {
        Path f = Files.createFile(dir.resolve("f.txt"));
        Fired fired = file(f, "deleted");
        Files.delete(f);
        fired.await();
    }

    @Test
    void existsFiresOnceAtStartWhenThePathExists() throws Exception {
        // No await follows start here: the counts are read right after startListen returns, so the
        // exists callback must already have run inside it.
        Fired present = start(FolderTrigger.getInstance(), "exists", "folder", dir.toUri().toString(),
                "action", "file-created", "exists", "true");
        // none.txt is never created, so the path is missing at start and the count must stay zero.
        Fired missing = start(FileFolderTrigger.getInstance(), "missing", "file",
                dir.resolve("none.txt").toUri().toString(), "action", "created", "exists", "TRUE");
        assertEquals(1, present.count.get());
        assertEquals(0, missing.count.get());
    }

    @Test
    void stopListenStopsThatTriggersCallbacks() throws Exception {
        Fired stopped = folder("file-created");
        Fired other = start(FolderTrigger.getInstance(), "other", "folder", dir.toUri().toString(),
                "action", "file-created");
        Files.createFile(dir.resolve("a.txt"));
        stopped.await();
        other.await();
        // Stops only the trigger with this uid; "other" watches the same folder and must keep
        // firing.
        FolderTrigger.getInstance().stopListen("folder-file-created");
        createTwoFilesSeenBy(other);
        // Only the callback for a.txt, from before stopListen, may be counted.
        assertEquals(1, stopped.count.get());
    }

    @Test
    void stopAllTriggersStopsEveryWatcher() throws Exception {
        Fired one = folder("file-created");
        Fired two = start(FolderTrigger.getInstance(), "two", "folder", dir.toUri().toString(),
                "action", "file-created");
        // Stopped before any file is created, so neither trigger may count the later files.
        FolderTrigger.getInstance().stopAllTriggers();
        // Starting a new trigger after stopAllTriggers also checks that the singleton accepts new
        // triggers again.
        Fired after = start(FolderTrigger.getInstance(), "after", "folder", dir.toUri().toString(),
                "action", "file-created");
        createTwoFilesSeenBy(after);
        assertEquals(0, one.count.get() + two.count.get());
    }

    @Test
    void renamedSubfolderStillReportsAfterItsOldNameIsRenamedAgain() throws Exception {
        Path sub = Files.createDirectory(dir.resolve("sub"));
        Fired deep = start(FolderTrigger.getInstance(), "deep", "folder", dir.toUri().toString(),
                "action", "file-created", "action-deep", "true");
        Path sub2 = Files.move(sub, dir.resolve("sub2"));
        // a file takes the folder's old name and is renamed in turn
        Files.createFile(dir.resolve("sub"));
        deep.await();
        Files.move(dir.resolve("sub"), dir.resolve("other"));
        // The file is created inside the folder under its new name, after the old name was reused
        // and moved away, and must still be reported.
        Files.createFile(sub2.resolve("below.txt"));
        deep.await();
    }

    @Test
    void folderInsideARenamedSubfolderStillReports() throws Exception {
        Path sub = Files.createDirectories(dir.resolve("sub/nested"));
        Fired deep = start(FolderTrigger.getInstance(), "deep", "folder", dir.toUri().toString(),
                "action", "file-created", "action-deep", "true");
        // Only the parent is renamed; nested moves along with it and is never touched directly.
        Files.move(sub.getParent(), dir.resolve("sub2"));
        Files.createFile(dir.resolve("sub2/nested/below.txt"));
        deep.await();
    }

    /** Two rounds, so a watcher that still ran would have had time to fire on the first file. */
    private void createTwoFilesSeenBy(Fired running) throws Exception {
        // Each file needs its own callback, because await consumes one permit at a time.
        Files.createFile(dir.resolve("b.txt"));
        running.await();
        Files.createFile(dir.resolve("c.txt"));
        running.await();
    }
}
