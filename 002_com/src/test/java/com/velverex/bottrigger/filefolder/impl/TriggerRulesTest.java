/*
 * Checks the rules behind the jobs by calling CustomJxFileWatcherListener's callbacks directly
 * with FileEvent objects built by hand, so nothing waits on the file system. A FileWatcher on the
 * temporary folder is created before each test and passed to the listeners, and one shared counter
 * records every callback run. Other tests check which folder FileSystemWatcher picks for a path,
 * and the cases where startListen, a listener callback, register or unRegister throws
 * TriggerException.
 */
package com.velverex.bottrigger.filefolder.impl;

import com.teamdev.filewatch.FileEvent;
import com.teamdev.filewatch.FileWatcher;
import com.velverex.bot.service.TriggerException;
import com.velverex.bot.service.TriggerListenerContext;
import com.velverex.botcore.api.dto.Value;
import com.velverex.bottrigger.filefolder.listener.impl.CustomJxFileWatcherListener;
import com.velverex.bottrigger.filefolder.model.FileSystemTrigger;
import com.velverex.bottrigger.filefolder.model.events.FileEvents;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * The rules the jobs rest on, checked on the listener and the trigger without waiting for the
 * file system.
 */
class TriggerRulesTest {

    @TempDir
    Path dir;

    private FileWatcher watcher;
    private final AtomicInteger fired = new AtomicInteger();
    /**
     * Each call increments the shared counter; getAndSet(0) later reads and resets it between the
     * two halves of a test.
     */
    private final Callable<Object> count = () -> fired.incrementAndGet();

    @BeforeEach
    void createWatcher() {
        // A new watcher on the temp folder for each test, handed to every listener the test
        // builds.
        watcher = FileWatcher.create(dir.toFile());
    }

    @AfterEach
    void stopAll() {
        FolderTrigger.getInstance().stopAllTriggers();
        FileFolderTrigger.getInstance().stopAllTriggers();
    }

    private CustomJxFileWatcherListener folderListener(boolean deep, FileEvents action) {
        // A listener on the temp folder's URI, given the deep flag; register binds it to the
        // folder with the one action under test.
        CustomJxFileWatcherListener listener = new CustomJxFileWatcherListener(deep, "uid", count,
                watcher, false, dir.toUri().toString());
        listener.register(dir, action);
        return listener;
    }

    private FileEvent.Added added(File file) {
        return new FileEvent.Added(watcher, file);
    }

    @Test
    void directChildFiresAndDeeperOnlyWithActionDeep() throws Exception {
        File sub = Files.createDirectory(dir.resolve("sub")).toFile();
        File deeper = Files.createDirectory(sub.toPath().resolve("deeper")).toFile();
        CustomJxFileWatcherListener direct = folderListener(false, FileEvents.FOLDERCREATED);
        direct.fileAdded(added(sub));
        // deeper is a grandchild of the watched folder, so the listener without deep ignores it
        // and only sub counts, giving 1.
        direct.fileAdded(added(deeper));
        assertEquals(1, fired.getAndSet(0));

        CustomJxFileWatcherListener deep = folderListener(true, FileEvents.DELETED);
        // gone.txt never existed, and the deleted event is built by hand; the listener with deep
        // still fires for a path two levels below.
        deep.fileDeleted(new FileEvent.Deleted(watcher, new File(deeper, "gone.txt")));
        assertEquals(1, fired.get());
    }

    @Test
    void fileActionsIgnoreFoldersAndFolderActionsIgnoreFiles() throws Exception {
        File sub = Files.createDirectory(dir.resolve("sub")).toFile();
        File a = Files.createFile(dir.resolve("a.txt")).toFile();
        CustomJxFileWatcherListener files = folderListener(false, FileEvents.FILECREATED);
        // A folder-created event reaching a file action is ignored, so only a.txt counts.
        files.fileAdded(added(sub));
        files.fileAdded(added(a));
        assertEquals(1, fired.getAndSet(0));

        CustomJxFileWatcherListener folders = folderListener(false, FileEvents.FOLDERMODIFIED);
        // The reverse case: a change to a file is ignored by a folder action, and only sub counts.
        folders.fileChanged(new FileEvent.Changed(watcher, a));
        folders.fileChanged(new FileEvent.Changed(watcher, sub));
        assertEquals(1, fired.get());
    }

    @Test
    void renameOntoTheWatchedFileCountsAsCreated() {
        File watched = dir.resolve("a.txt").toFile();
        // Here the fifth argument is true and the URI names a single file rather than the folder.
        CustomJxFileWatcherListener listener = new CustomJxFileWatcherListener(false, "uid", count,
                watcher, true, watched.toURI().toString());
        listener.register(dir, FileEvents.CREATED);
        listener.fileRenamed(new FileEvent.Renamed(watcher, watched, new File(dir.toFile(), "a.tmp")));
        listener.fileRenamed(new FileEvent.Renamed(watcher, new File(dir.toFile(), "b.txt"), watched));
        // The two renames differ only in which side the watched file is on, and exactly one of
        // them fires.
        assertEquals(1, fired.get());
    }

    @Test
    void aMissingPathIsWatchedThroughItsParent() throws Exception {
        Path sub = Files.createDirectory(dir.resolve("sub"));
        Path file = Files.createFile(sub.resolve("a.txt"));
        FileSystemWatcher watchers = new FileSystemWatcher();
        // A path that does not exist is watched through its parent, a file through its folder, and
        // a folder through itself, so all three give sub.
        assertEquals(sub.toFile(), folderOf(watchers, sub.resolve("missing")));
        assertEquals(sub.toFile(), folderOf(watchers, file));
        assertEquals(sub.toFile(), folderOf(watchers, sub));
    }

    private static File folderOf(FileSystemWatcher watchers, Path path) {
        return watchers.getFileWatcher(new FileSystemTrigger("uid", path)).getFolder();
    }

    @Test
    void errorsThrowTriggerException() throws Exception {
        Map<String, Value> folderAsFile = new HashMap<>();
        folderAsFile.put("file", new Value(dir.toUri().toString()));
        // A folder URI is passed as "file", which startListen rejects with TriggerException.
        folderAsFile.put("action", new Value("created"));
        assertThrows(TriggerException.class, () -> FileFolderTrigger.getInstance()
                .startListen(new TriggerListenerContext("uid", count, folderAsFile)));

        Map<String, Value> exists = new HashMap<>();
        exists.put("folder", new Value(dir.toUri().toString()));
        exists.put("action", new Value("file-created"));
        exists.put("exists", new Value("true"));
        // With exists set, the callback runs during startListen, so its IllegalStateException
        // surfaces there as TriggerException.
        assertThrows(TriggerException.class, () -> FolderTrigger.getInstance()
                .startListen(new TriggerListenerContext("uid", () -> {
                    throw new IllegalStateException("callback failed");
                }, exists)));

        CustomJxFileWatcherListener failing = new CustomJxFileWatcherListener(false, "uid", () -> {
            throw new IllegalStateException("callback failed");
        }, watcher, false, dir.toUri().toString());
        failing.register(dir, FileEvents.FILECREATED);
        File a = Files.createFile(dir.resolve("a.txt")).toFile();
        // A failing callback inside fileAdded also comes out as TriggerException, not as the
        // callback's own exception.
        assertThrows(TriggerException.class, () -> failing.fileAdded(added(a)));

        CustomJxFileWatcherListener unwatched = new CustomJxFileWatcherListener(false, "uid", count,
                null, false, dir.toUri().toString());
        assertThrows(TriggerException.class, () -> unwatched.register(dir, FileEvents.FILECREATED));
        assertThrows(TriggerException.class, unwatched::unRegister);
    }
}
