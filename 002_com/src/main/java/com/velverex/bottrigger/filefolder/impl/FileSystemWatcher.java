package com.velverex.bottrigger.filefolder.impl;

import com.velverex.botcore.api.dto.Value;
import com.velverex.bottrigger.filefolder.listener.FileSystemListener;
import com.velverex.bottrigger.filefolder.model.FileSystemTrigger;
import com.velverex.bottrigger.filefolder.model.events.FileEvents;
import com.teamdev.filewatch.FileEventsListener;
import com.teamdev.filewatch.FileWatcher;

import java.util.HashMap;
import java.util.Map;

/**
 * This class have all the common code required for the file watch on files and folder.
 *
 *
 *
 *
 *
 */
public class FileSystemWatcher {

    /**
     * Keyed by FileSystemTrigger, so lookups here and in the next map depend on that class's
     * equals and hashCode; triggers maps a trigger uid to its key.
     */
    protected Map<FileSystemTrigger, FileWatcher> fileWatchersForPaths = new HashMap<>();
    protected Map<FileSystemTrigger, FileEventsListener> triggerUidListeners = new HashMap<>();
    protected Map<String, FileSystemTrigger> triggers = new HashMap<>();
    private final static String ACTION = "action";
    private final static String EXISTS = "exists";

    /**
     * This methods stops all the file watch triggerUid and clean up the cache.
     */
    public void stopAllTriggers() {
        // Every cached watcher loses its options and is stopped if running; afterwards all three
        // maps are emptied, so each trigger has to go through startListen again.
        fileWatchersForPaths.forEach((fileSystemTrigger, watcher) -> {
            //resetting the options.
            watcher.resetOptions();
            //stop the watch service.
            if (watcher.isRunning()) {
                watcher.stop();
                watcher = null;
            }
        });
        //cache clean up
        doCleanUp();
    }

    /**
     * clear the cache inside the bot
     */
    private void doCleanUp() {
        fileWatchersForPaths.clear();
        triggerUidListeners.clear();
        triggers.clear();
    }

    /**
     * To stop the specified trigger listener on the watch event,
     * after removing this listener will never notify to call back.
     *
     * @param triggerUid
     */
    public void stopListen(String triggerUid) {
        //get the fileSystemTrigger classs by the given triggerUid
        FileSystemTrigger fileSystemTrigger = triggers.get(triggerUid);
        // An unknown uid does nothing.
        if (null != fileSystemTrigger) {
            //get the listener which have this trigger
            FileEventsListener triggerUidListener = triggerUidListeners.get(fileSystemTrigger);
            //get the file watcher
            FileWatcher triggerListenerWatcher = fileWatchersForPaths.get(fileSystemTrigger);
            //remove the listener from the file watcher
            if (null != triggerListenerWatcher && null != triggerUidListener) {
                // Only the listener is detached; the watcher stays cached and running, so a later
                // start with an equal trigger reuses it.
                triggerListenerWatcher.removeFileEventsListener(triggerUidListener);
                //remove from the cache to clean the memory
                triggerUidListeners.remove(fileSystemTrigger);
                // The uid mapping is dropped only when both listener and watcher were found;
                // otherwise it stays.
                triggers.remove(triggerUid);
            }
        }
    }

    /**
     * get the file watcher on the provided fileSystemTrigger
     * 1. it can be on the directory
     * 2. it can be in the file
     * 3. The file may not exits because we are watching for file creation event on the specified resource path
     * @param fileSystemTrigger
     * @return
     */
    protected FileWatcher getFileWatcher(FileSystemTrigger fileSystemTrigger) {
        // get the file watcher reference based on the system trigger class.
        FileWatcher fileWatcher = fileWatchersForPaths.get(fileSystemTrigger);
        // A new watcher is neither started nor cached here; the caller starts it and addReferences
        // caches it.
        if (null == fileWatcher) {
            if (fileSystemTrigger.getPath().toFile().exists()) {
                //if user wants to watch the file
                if (fileSystemTrigger.getPath().toFile().isFile()) {
                    // For an existing file its parent folder is watched, and the listener picks
                    // the file out of that folder's events.
                    fileWatcher = FileWatcher.create(fileSystemTrigger.getPath().toFile()
                            .getParentFile());

                }
                //if user wants to watch the folder
                else {
                    fileWatcher = FileWatcher.create(fileSystemTrigger.getPath().toFile());
                }
            }
            //if the resource path does not exist for now.
            else {
                // A missing path is watched through its parent, so its later creation can be seen.
                fileWatcher = FileWatcher.create(fileSystemTrigger.getPath().toFile()
                        .getParentFile());
            }

        }
        return fileWatcher;
    }

    /**
     * get the event type from the attributes.
     * @param triggerConfiguration
     * @return
     */
    protected FileEvents getEvent(Map<String, Value> triggerConfiguration) {
        // The "action" attribute must be present; its string is mapped by FileEvents.fromValue.
        FileEvents fileEvent = FileEvents.fromValue(triggerConfiguration
                .get(ACTION).getString());
        return fileEvent;
    }

    /**
     * get the if exists flag from the attributes.
     * @param triggerConfiguration
     * @return
     */
    protected boolean getIfExists(Map<String, Value> triggerConfiguration) {
        // A missing "exists" means false; otherwise only a value that parses as "true", ignoring
        // case, enables it.
        if (null != triggerConfiguration.get(EXISTS)) {
            return Boolean.parseBoolean(triggerConfiguration
                    .get(EXISTS).getBoolean());
        }
        return false;
    }

    /**
     * add the reference for the specified triggerUid, which is required at the time of stopListen
     * 1. fileSystemTrigger will be used as a key to get the listener and file watcher
     * 2. to delete the trigger from the cache which is maintained to support multiple listeners
     * @param fileEventsListener
     * @param fileSystemTrigger
     * @param fileWatcher
     */
    protected void addReferences(FileSystemListener fileEventsListener, FileSystemTrigger
            fileSystemTrigger, FileWatcher fileWatcher) {
        // Only the first listener and watcher stored for an equal trigger are recorded; later ones
        // are not kept here.
        if (null == triggerUidListeners.get(fileSystemTrigger)) {
            triggerUidListeners.put(fileSystemTrigger, (FileEventsListener) fileEventsListener);
            //add into the file watcher map
            fileWatchersForPaths.put(fileSystemTrigger, fileWatcher);
        }
        // A uid keeps the first trigger recorded for it.
        if (null == triggers.get(fileSystemTrigger.getTriggerUid())) {
            triggers.put(fileSystemTrigger.getTriggerUid(), fileSystemTrigger);
        }
    }
}
