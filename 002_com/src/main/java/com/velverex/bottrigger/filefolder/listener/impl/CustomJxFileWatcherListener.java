package com.velverex.bottrigger.filefolder.listener.impl;

import com.velverex.bot.service.TriggerException;
import com.velverex.bottrigger.filefolder.listener.FileSystemListener;
import com.velverex.bottrigger.filefolder.model.events.FileEvents;
import com.teamdev.filewatch.FileEvent;
import com.teamdev.filewatch.FileEventsListener;
import com.teamdev.filewatch.FileWatcher;
import com.teamdev.filewatch.WatchingAttributes;

import java.io.File;
import java.net.URI;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This custom listener to make recursively listener.
 */
public class CustomJxFileWatcherListener implements FileSystemListener, FileEventsListener {

    /**
     * Each listener filters the watcher's events by its own path, event kind and depth before
     * calling back.
     */
    private final static Logger LOGGER = LogManager.getLogger(CustomJxFileWatcherListener.class);
    //to listen for the all hierarchy of the directory for the given folder
    private boolean listenSubFolder = false;
    //trgger uid
    private String triggerUid;
    //path to listen
    private Path path;
    //file events which will be folder create, modified etc.
    private FileEvents fileEvents;
    //action to call when desired call back occurs.
    private Callable eventCallback;
    //file watcher.
    private FileWatcher fileWatcher;
    //if the path is notified for the given is file.
    private boolean isFile = false;

    //if the path is notified for the given file.
    private String filePath;

    /**
     * This is the constructor used for constructing the class.
     * @param listenSubFolder
     * @param triggerUid
     * @param eventCallback
     * @param fileWatcher
     * @param isFile
     * @param filePath
     */

    public CustomJxFileWatcherListener(boolean listenSubFolder, String triggerUid,
                                       Callable eventCallback, FileWatcher fileWatcher, boolean isFile, String filePath) {
        // path and fileEvents are set only in register, which must run before any event arrives,
        // since every event method reads both.
        this.listenSubFolder = listenSubFolder;
        this.triggerUid = triggerUid;
        this.eventCallback = eventCallback;
        this.fileWatcher = fileWatcher;
        this.isFile = isFile;
        this.filePath = filePath;
    }

    @Override
    public void register(Path path, FileEvents fileEvent) {
        this.path = path;
        this.fileEvents = fileEvent;
        // Without a watcher nothing can be registered, so the start fails with TriggerException.
        if (null != fileWatcher) {
            //listening the class on which all events will come.
            fileWatcher.addFileEventsListener(this);
            //add the watching attributes
            Set<WatchingAttributes> watchingAttributes = EnumSet.allOf(WatchingAttributes.class);
            watchingAttributes.remove(WatchingAttributes.ModifiedDate);
            watchingAttributes.remove(WatchingAttributes.AccessDate);
            // Options are set on the watcher itself, which may be shared through the cache, so
            // every registration on it sets the same attribute set.
            fileWatcher.setOptions(watchingAttributes);
        } else {
            LOGGER.error("trigger uid, {}", triggerUid);
            throw new TriggerException("There no file watcher initialized and failed " +
                    "to register the events for path, {}" + path.toString());
        }

    }

    @Override
    public void unRegister() {
        if (null != fileWatcher) {
            fileWatcher.removeFileEventsListener(this);
        } else {
            LOGGER.error("trigger uid, {}", triggerUid);
            throw new TriggerException("There no file watcher registered this listener.");
        }
    }

    @Override
    public void fileAdded(FileEvent.Added added) {
        LOGGER.debug("fileAdded " +
                        "triggerUid:{} isFile:{} fileWatcher:{}  listenSubFolder:{} filePath:{} fileEvents:{} event:{} eventSource:{} eventHashCode:{}",
                triggerUid, isFile, System.identityHashCode(fileWatcher), listenSubFolder, filePath,
                fileEvents, added, added.getSource(), System.identityHashCode(added));
        // File mode fires only when the event's file, as a URI, equals the configured URI; events
        // for other entries of the watched parent folder are ignored.
        if (isFile) {
            //checking whether the file is created or not
            if (fileEvents.equals(FileEvents.CREATED)
                    && URI.create(filePath).equals(added.getFile().toURI())) {
                callEventCallBack();
            }
        } else {
            //checking whether the folder is created or not
            if (fileEvents.equals(FileEvents.FOLDERCREATED)) {
                // Folder creation counts only for directories: anywhere under the root when
                // recursive, otherwise only when the parent is the root.
                if (listenSubFolder) {
                    if (eventHappenedInRecursiveChildren(added) && added.getFile().isDirectory()) {
                        callEventCallBack();
                    }
                } else if (eventHappenedInDirectChild(added) && added.getFile().isDirectory()) {
                    callEventCallBack();
                }
            }
            //file created
            else if (fileEvents.equals(FileEvents.FILECREATED)) {
                if (listenSubFolder) {
                    // Recursive file creation fires for a regular file anywhere under the root.
                    if (isRecursive(path.toFile(), added.getFile()) && added.getFile().isFile()) {
                        callEventCallBack();
                    }
                } else if (isEventInRegisteredFolder(added) && added.getFile().isFile()) {
                    callEventCallBack();
                }
            }

        }
    }


    @Override
    public void fileDeleted(FileEvent.Deleted deleted) {
        LOGGER.debug("fileDeleted " +
                        "triggerUid:{} isFile:{} fileWatcher:{} listenSubFolder:{} filePath:{} fileEvents:{} event:{} eventSource:{} eventHashCode:{}",
                triggerUid, isFile, System.identityHashCode(fileWatcher), listenSubFolder, filePath,
                fileEvents, deleted, deleted.getSource(), System.identityHashCode(deleted));
        //checking whether the file or folder is deleted
        if (fileEvents.equals(FileEvents.DELETED)) {
            // Deletion checks neither isFile nor isDirectory, since the entry no longer exists;
            // deleted files and folders both fire.
            if (isFile) {
                if (URI.create(filePath).equals(deleted.getFile().toURI())) {
                    callEventCallBack();
                }
            } else {
                if (listenSubFolder) {
                    if (eventHappenedInRecursiveChildren(deleted)) {
                        callEventCallBack();
                    }
                } else if (eventHappenedInDirectChild(deleted)) {
                    callEventCallBack();
                }
            }
        }
    }

    @Override
    public void fileChanged(FileEvent.Changed modified) {
        LOGGER.debug("fileChanged " +
                        "triggerUid:{} isFile:{} fileWatcher:{} listenSubFolder:{} filePath:{} fileEvents:{} event:{} eventSource:{} eventHashCode:{}",
                triggerUid, isFile, System.identityHashCode(fileWatcher), listenSubFolder, filePath,
                fileEvents, modified, modified.getSource(), System.identityHashCode(modified));
        if (isFile) {
            //checking whether the file is modified
            if (fileEvents.equals(FileEvents.MODIFIED)
                    && URI.create(filePath).equals(modified.getFile().toURI())) {
                callEventCallBack();
            }
        } else {
            //checking whether the folder is modified
            //in this case
            if (fileEvents.equals(FileEvents.FOLDERMODIFIED) && modified.getFile().isDirectory()) {
                //when the listener specified in the recursively fashion,
                // then in this case event will be fired
                //the folder happens in the hierarchy.
                if (listenSubFolder) {
                    // Reached only for a directory under FOLDERMODIFIED; a changed file never
                    // fires this kind.
                    if (eventHappenedInRecursiveChildren(modified)) {
                        callEventCallBack();
                    }
                }
                //when the folder happens at the same level so fire the event.
                else if (eventHappenedInDirectChild(modified)) {
                    callEventCallBack();
                }
            } else if (fileEvents.equals(FileEvents.FILEMODIFIED)) {
                if (listenSubFolder) {
                    if (isRecursive(path.toFile(), modified.getFile()) && modified.getFile().isFile()) {
                        callEventCallBack();
                    }
                }
                //when the file happens at the same level so fire the event.
                else if (isEventInRegisteredFolder(modified) && modified.getFile().isFile()) {
                    callEventCallBack();
                }
            }
        }
    }

    @Override
    public void fileRenamed(FileEvent.Renamed renamed) {
        LOGGER.debug("fileRenamed " +
                        "triggerUid:{} isFile:{} fileWatcher:{} listenSubFolder:{} filePath:{} fileEvents:{} event:{} eventSource:{} eventHashCode:{}",
                triggerUid, isFile, System.identityHashCode(fileWatcher), listenSubFolder, filePath,
                fileEvents, renamed, renamed.getSource(), System.identityHashCode(renamed));
        if (isFile) {
            //checking whether the file is renamed
            if (fileEvents.equals(FileEvents.RENAMED)
                    && URI.create(filePath).equals(renamed.getOldFile().toURI())) {
                // RENAMED matches the old name, so renaming the watched file away fires.
                callEventCallBack();
            }
            // CREATED also matches the new name, so renaming another file onto the watched name
            // counts as its creation, e.g. a.tmp renamed to a.txt.
            if (fileEvents.equals(FileEvents.CREATED)
                    && URI.create(filePath).equals(renamed.getFile().toURI())) {
                callEventCallBack();
            }
        } else {
            //checking whether the folder is renamed
            //in this case
            if (fileEvents.equals(FileEvents.FOLDERRENAMED) && renamed.getFile().isDirectory()) {
                //when the listener specified in the recursively fashion,
                // then in this case event will be fired
                //the folder happens in the hierarchy.
                if (listenSubFolder) {
                    if (eventHappenedInRecursiveChildren(renamed)) {
                        callEventCallBack();
                    }
                }
                //when the folder happens at the same level so fire the event.
                else if (eventHappenedInDirectChild(renamed)) {
                    callEventCallBack();
                }
            } else if (fileEvents.equals(FileEvents.FILERENAMED) && renamed.getFile().isFile()) {
                if (listenSubFolder) {
                    if (isRecursive(path.toFile(), renamed.getFile())) {
                        callEventCallBack();
                    }
                }
                //when the file happens at the same level so fire the event.
                else if (isEventInRegisteredFolder(renamed)) {
                    callEventCallBack();
                }
            }
        }
    }

    public String getTriggerUid() {
        return triggerUid;
    }

    public void setTriggerUid(String triggerUid) {
        this.triggerUid = triggerUid;
    }

    /**
     * check whether the parent of the component is exactly the same file
     * on which we are listening. for eg
     * C:\\data\src\hello
     * If we are listening the registered for the c:/data/src
     * and event is occurred to c:/data/src/hello, the event is fired.
     * Events deeper in the hierarchy are not fired.
     *
     * @param fileEvent FileEvent
     * @return boolean
     */
    private boolean eventHappenedInDirectChild(FileEvent fileEvent) {
        // File.equals compares path names, not the files on disk. With root C:\data\src,
        // C:\data\src\hello matches and C:\data\src\a\hello does not.
        File parentOfEventFile = fileEvent.getFile().getParentFile();
        File eventRegisteredFile = path.toFile();
        return parentOfEventFile.equals(eventRegisteredFile);

    }

    /**
     * This function will tells whether the event occurred on the same
     * folder on which we are register this.
     * at the time of register we want to check if we get the same event on the same folder
     *
     * @param fileEvent
     * @return
     */
    private boolean eventHappenedOnCurrent(FileEvent fileEvent) {
        File eventFile = fileEvent.getFile();
        File eventRegisteredFile = path.toFile();
        return eventFile.equals(eventRegisteredFile) && fileEvent.getFile().isDirectory();
    }

    private boolean createEventHappenedOnCurrent(FileEvent fileEvent) {
        File eventFile = fileEvent.getFile().getParentFile();
        File eventRegisteredFile = path.toFile();
        return eventFile.equals(eventRegisteredFile) && fileEvent.getFile().isDirectory();
    }

    /**
     * check whether the parent of the component is exactly the same file
     * on which we are listening. for eg
     * C:\\data\src\hello
     * If we are listening the registered for the c:/data/src
     * and event is occurred to c:/data/src/hello, it will print this
     * Note: If We are in listening for the recursively scan the hierarchy
     * from the given filesystem path.
     *
     * @param fileEvent FileEvent
     * @return boolean
     */
    private boolean eventHappenedInRecursiveChildren(FileEvent fileEvent) {
        File eventFile = fileEvent.getFile();
        File eventRegisteredFile = path.toFile();
        return isRecursive(eventRegisteredFile, eventFile);

    }

    /**
     * This method not only check for the direct children
     * it check of hierarchy of the folder.
     * the code will return true if occurred event
     * file path contain in or some hierarchy of the provided
     * root.
     *
     * @param parent
     * @param child
     * @return
     */
    private boolean isRecursive(File parent,
                                File child) {
        // Path.startsWith compares whole name elements: C:\data\src\a is under C:\data\src,
        // C:\data\src2 is not, and the root itself counts.
        return child.toPath().startsWith(parent.toPath());

    }

    /**
     * This method tells whether the file or directory adde on the same level
     * as the folder has been registered. This is quite useful when you don't want
     * you don't want to fire this event on the deep level.
     *
     * @param event
     * @return
     */
    private boolean isEventInRegisteredFolder(FileEvent event) {
        File eventFile = event.getFile();
        // A file is judged by its parent folder; a directory, or a path that no longer exists, is
        // compared as itself.
        if (eventFile.isFile()) {
            eventFile = eventFile.getParentFile();
        }
        return eventFile.equals(path.toFile());
    }

    /**
     * This method is responsible to call the event call back on provided call back.
     */
    private void callEventCallBack() {
        try {
            // A failing callback is logged and rethrown as TriggerException from the event method.
            eventCallback.call();
        } catch (Exception e) {
            LOGGER.error("trigger uid, {}", triggerUid);
            LOGGER.error(e);
            throw new TriggerException(e);
        }
    }
}
