package com.teamdev.filewatch;

/**
 * Kinds of changes a {@link FileWatcher} reports, set with {@link FileWatcher#setOptions(java.util.Set)}.
 * {@link #Subtree} extends watching to the subfolders of the watched folder.
 */
public enum WatchingAttributes {
    FileName,
    DirectoryName,
    Attributes,
    Size,
    ModifiedDate,
    AccessDate,
    Subtree
}
