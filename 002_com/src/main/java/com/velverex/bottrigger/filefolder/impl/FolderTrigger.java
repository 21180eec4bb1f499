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
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This is a trigger to watch the given triggerUid folder on the file system.
 *
 *
 */
public class FolderTrigger extends FileSystemWatcher implements Trigger {
    private final static Logger LOGGER = LogManager.getLogger(FolderTrigger.class);
    private final static String FOLDER = "folder";
    private final static String ACTION_DEEP = "action-deep";
    //making singleton
    private static FolderTrigger folderTrigger = new FolderTrigger();

    /**
     * One shared instance serves every folder trigger, so all of them share the maps inherited
     * from FileSystemWatcher.
     */
    private FolderTrigger() {
    }

    /**
     * making class singleton
     * @return
     */
    public static FolderTrigger getInstance() {
        return folderTrigger;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Returns the shared instance, so a clone never gets a second set of maps.
        return folderTrigger;
    }

    /**
     * This method will start the registration to the file watch service.
     * @param triggerListenerContext
     * @throws TriggerException
     */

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
        // With "exists" set and the folder already present, the callback runs once before watching
        // starts; if it throws, nothing is registered and the start fails.
        if (ifExists && checkExistence.exists()) {
            LOGGER.debug(" file physically exists so triggering event callback {} ",
                    triggerListenerContext);
            try {
                callable.call();
            } catch (Exception e) {
                LOGGER.error("Failed to calling event call back with if exists " +
                        "triggerListenerContext:{}", triggerListenerContext, e);
                throw new TriggerException("Failed to calling event call back with if exists  "
                        + fileSystemPath);
            }
        }
        //derive the trigger class
        FileSystemTrigger fileSystemTrigger = new FileSystemTrigger(triggerListenerContext
                .getTriggerUid(), checkExistence.toPath());
        //get the file watcher
        FileWatcher fileWatcher = getFileWatcher(fileSystemTrigger);
        //get the recursively flag to register for the registry based on the UI.
        boolean isRecursive = isRecursive(attributes);
        //get the listener
        FileSystemListener fileWatchListener = new CustomJxFileWatcherListener(isRecursive,
                triggerUid, callable, fileWatcher, false, fileSystemPath);
        // Unlike the file trigger, the folder itself is registered; with isFile false the listener
        // matches events by folder rules, at any depth when recursive.
        fileWatchListener.register(fileSystemTrigger.getPath(), fileEvents);
        // start the file watch service.
        if (!fileWatcher.isRunning()) {
            // A watcher reused from the cache may already be running.
            fileWatcher.start();
        }
        //add the references for cleanup or other purpose.
        addReferences(fileWatchListener, fileSystemTrigger, fileWatcher);
    }

    private String getResourcePath(Map<String, Value> triggerConfiguration) {
        // The "folder" attribute must be present and hold a URI string, as URI.create and new
        // File(URI) expect.
        String resourcePath = triggerConfiguration.get(FOLDER).getString();
        return resourcePath;
    }

    private boolean isRecursive(Map<String, Value> triggerConfiguration) {
        // A missing "action-deep" means only events directly inside the folder count; "true",
        // ignoring case, makes events at any depth below it count.
        if (null != triggerConfiguration.get(ACTION_DEEP)) {
            return Boolean.parseBoolean(triggerConfiguration.get(ACTION_DEEP).getBoolean());
        }
        return false;
    }
}
