/*
 * Watches a single file: it reads the file URI, the event action and an optional exists flag from
 * the trigger attributes, and may fire the callback at once if the file is already there. It then
 * builds a FileSystemTrigger from the trigger id and the file path, and takes a watcher from the
 * inherited getFileWatcher. The listener is registered on the file's parent folder with isFile
 * true, so events are filtered down to this one file URI. The listener, trigger and watcher are
 * stored in the inherited maps so that stopListen can remove them later.
 */
package com.velverex.bottrigger.filefolder.impl;

import com.velverex.bot.service.Trigger;
import com.velverex.bot.service.TriggerException;
import com.velverex.bot.service.TriggerListenerContext;
import com.velverex.botcore.api.dto.Value;
import com.velverex.bottrigger.filefolder.listener.FileSystemListener;
import com.velverex.bottrigger.filefolder.listener.impl.CustomJxFileWatcherListener;
import com.velverex.bottrigger.filefolder.model.FileSystemTrigger;
import com.velverex.bottrigger.filefolder.model.events.FileEvents;
import com.teamdev.filewatch.FileWatcher;

import java.io.File;
import java.net.URI;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This is a trigger to watch the triggerUid over the file system path.
 *
 *
 */
public class FileFolderTrigger extends FileSystemWatcher implements Trigger {

    private final static Logger LOGGER = LogManager.getLogger(FileFolderTrigger.class);
    private final static String FILE = "file";
    /**
     * Created eagerly, and clone returns this same object, so every caller shares one set of
     * inherited trigger, listener and watcher maps.
     */
    private static FileFolderTrigger fileFolderWatchListener = new FileFolderTrigger();

    private FileFolderTrigger() {
    }

    public static FileFolderTrigger getInstance() {
        return fileFolderWatchListener;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return fileFolderWatchListener;
    }

    public void startListen(TriggerListenerContext triggerListenerContext) throws TriggerException {
        //declare all local variables.
        String triggerUid = triggerListenerContext.getTriggerUid();
        Callable callable = triggerListenerContext.getEventCallback();
        Map<String, Value> attributes = triggerListenerContext.getAttributes();
        FileEvents fileEvents = getEvent(attributes);
        String fileSystemPath = getResourcePath(attributes);
        boolean ifExists = getIfExists(attributes);
        //file to watch
        File checkExistence = new File(URI.create(fileSystemPath));
        // The callback runs before anything is registered, so if it throws, the TriggerException
        // leaves this trigger unwatched.
        if (ifExists && checkExistence.exists()) {
            LOGGER.debug(" file physically exists and if exists to make deployment,{} ",
                    triggerListenerContext);
            try {
                callable.call();
            } catch (Exception e) {
                LOGGER.error("Failed to calling event call back with if exists {} ", triggerListenerContext, e);
                throw new TriggerException("Failed to calling event call back with if exists " + fileSystemPath);
            }
        }
        //derive the trigger class
        FileSystemTrigger fileSystemTrigger = new FileSystemTrigger(triggerListenerContext
                .getTriggerUid(), checkExistence.toPath());
        //get the file watcher
        FileWatcher fileWatcher = getFileWatcher(fileSystemTrigger);
        //get the listener
        FileSystemListener fileWatchListener = new CustomJxFileWatcherListener(false, triggerUid,
                callable, fileWatcher, true, fileSystemPath);
        fileWatchListener.register(getPath(fileSystemPath), fileEvents);
        // start the file watch service.
        if (!fileWatcher.isRunning()) {
            // The watcher may come back from the map already running, so it is started only when
            // idle.
            fileWatcher.start();
        }
        //add the references for cleanup or other purpose.
        addReferences(fileWatchListener, fileSystemTrigger, fileWatcher);
    }

    private String getResourcePath(Map<String, Value> triggerConfiguration) {
        // A missing "file" attribute fails here with a NullPointerException.
        String resourcePath = triggerConfiguration.get(FILE).getString();
        return resourcePath;
    }

    private Path getPath(String filePath) throws TriggerException {
        URI fileUri = URI.create(filePath);
        File fileToWatch = new File(fileUri);
        // A folder is rejected because this trigger's listener matches only a single file.
        if (fileToWatch.isDirectory()) {
            LOGGER.error("No valid file {}", fileToWatch.getAbsolutePath());
            throw new TriggerException("No valid file " + fileToWatch.getAbsolutePath());
        }
        File parentFile = new File(fileToWatch.getParent());
        return parentFile.toPath();
    }
}
