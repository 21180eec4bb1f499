package com.teamdev.filewatch;

/**
 * Decides which events a {@link FileWatcher} hands to its listeners.
 *
 * @see FileWatcher#setFilter(FileEventFilter)
 */
public interface FileEventFilter {

    boolean accept(FileEvent fileEvent);
}
