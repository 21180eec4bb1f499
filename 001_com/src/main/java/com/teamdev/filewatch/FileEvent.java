package com.teamdev.filewatch;

import java.io.File;
import java.util.EventObject;

/**
 * Represents a file change event.
 *
 * <pre><code>
 *            @see FileEventsListener#fileAdded(Added)
 *            @see FileEventsListener#fileChanged(Changed)
 *            @see FileEventsListener#fileDeleted(Deleted)
 *            @see FileEventsListener#fileRenamed(Renamed)
 * </code></pre>
 *
 * @see FileEventsListener
 */
public abstract class FileEvent extends EventObject {

    /**
     * This is never null; the constructor rejects null.
     */
    private final File file;

    /**
     * The watcher is kept as the EventObject source.
     */
    public FileEvent(FileWatcher source, File file) {
        super(source);

        if (file == null)
            throw new NullPointerException("null file passed");

        this.file = file;
    }

    /**
     * Returns the affected file object.
     *
     * @return the affected file
     */
    public File getFile() {
        return file;
    }

    /**
     * Indicates that some file has been added in the watched folder.
     *
     * @see FileEventsListener#fileAdded(Added)
     */
    public static class Added extends FileEvent {

        public Added(FileWatcher source, File file) {
            super(source, file);
        }

        /**
         * Each subclass routes itself to the matching listener method, so the watcher dispatches
         * without type checks.
         */
        protected void dispatch(FileEventsListener listener) {
            listener.fileAdded(this);
        }
    }

    /**
     * Indicates that some file has been changed in the watched folder.
     *
     * @see FileEventsListener#fileChanged(Changed)
     */
    public static class Changed extends FileEvent {

        public Changed(FileWatcher source, File file) {
            super(source, file);
        }

        protected void dispatch(FileEventsListener listener) {
            listener.fileChanged(this);
        }

    }

    /**
     * Indicates that some file has been deleted from the watched folder.
     *
     * @see FileEventsListener#fileDeleted(Deleted)
     */
    public static class Deleted extends FileEvent {

        public Deleted(FileWatcher source, File file) {
            super(source, file);
        }

        protected void dispatch(FileEventsListener listener) {
            listener.fileDeleted(this);
        }

    }

    /**
     * Indicates that some file has been renamed in the watched folder.
     *
     * @see FileEventsListener#fileRenamed(Renamed)
     */
    public static class Renamed extends FileEvent {

        private final File oldFile;

        /**
         * Both the new and the old file are required; either null throws NullPointerException.
         */
        public Renamed(FileWatcher source, File file, File oldFile) {
            super(source, file);

            if (oldFile == null)
                throw new NullPointerException("oldFile cannot be null");

            this.oldFile = oldFile;
        }

        /**
         * Returns the file before it has been renamed.
         *
         * @return file handle of the file object before it has been renamed
         */
        public File getOldFile() {
            return oldFile;
        }

        protected void dispatch(FileEventsListener listener) {
            listener.fileRenamed(this);
        }

        /**
         * The event is printed as both names, the old one first.
         */
        public String toString() {
            final StringBuffer sb = new StringBuffer(getClass().getSimpleName());
            sb.append("[old name=");
            sb.append(getOldFile());
            sb.append(", new name=");
            sb.append(getFile());
            sb.append(']');
            return sb.toString();
        }

    }

    /**
     * Indicates that some file has been moved to another folder of the watched tree. Listeners get
     * it as a rename.
     *
     * @see FileEventsListener#fileRenamed(Renamed)
     */
    public static class Moved extends Renamed {

        public Moved(FileWatcher source, File file, File oldFile) {
            super(source, file, oldFile);
        }
    }

    /**
     * isDirectory queries the file system when toString runs. A path that no longer exists, such
     * as after a delete, prints as "file=".
     */
    public String toString() {
        final StringBuffer sb = new StringBuffer(getClass().getSimpleName());
        sb.append(file.isDirectory() ? "[directory=" : "[file=");
        sb.append(file);
        sb.append(']');
        return sb.toString();
    }

    /**
     * Subclasses call exactly one FileEventsListener method.
     */
    protected abstract void dispatch(FileEventsListener listener);
}
