package com.teamdev.filewatch;

import java.util.EventListener;

/**
 * Receives the events of a {@link FileWatcher}; each {@link FileEvent} calls the method of its kind.
 *
 * @see FileWatcher#addFileEventsListener(FileEventsListener)
 */
public interface FileEventsListener extends EventListener {

    void fileAdded(FileEvent.Added e);

    void fileChanged(FileEvent.Changed e);

    void fileDeleted(FileEvent.Deleted e);

    void fileRenamed(FileEvent.Renamed e);
}
