package com.teamdev.filewatch;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Common file watcher functionality. In order to create a file watcher instance for your operating system
 * use the {@link #create(File)} factory method.
 * <br/><br/>
 * To start the watcher use the {#start()} method. To stop a running watcher use the {#stop()} method.
 *
 * <pre><code>
 *            @see FileEventsListener
 *            @see FileEventFilter
 *            @see #create(File)
 *            @see #setFilter(FileEventFilter)
 *            @see #start()
 *            @see #stop()
 * </code></pre>
 */
public abstract class FileWatcher {

    private final static Logger logger = Logger.getLogger(FileWatcher.class.getSimpleName());

    private final File folder;
    private FileEventFilter filter;
    private final Set options = EnumSet.noneOf(WatchingAttributes.class);

    private final List listeners = Collections.synchronizedList(new LinkedList());
    /**
     * The single element is the running flag, and the array is also the lock used for start-up
     * signalling.
     */
    private final boolean[] started = {false};

    private Thread watcherThread;
    private Thread notifyThread;
    private final List pendingEvents = new LinkedList();

    protected FileWatcher(File folder) {
        Initializer.ensureInitialized();

        validateFolder(folder);
        this.folder = folder;
        resetOptions();
    }

    /**
     * This holder loads watchers.properties on first use in create. A read failure surfaces as
     * IllegalStateException from the class initializer.
     */
    private static final class WatcherProperties {
        private static final Properties properties = new Properties();
        static {
            try {
                InputStream stream = FileWatcher.class.getResourceAsStream("watchers.properties");
                if (stream == null)
                    throw new IOException("Resource not found: watchers.properties");
                try {
                    properties.load(stream);
                } finally {
                    stream.close();
                }
            } catch (IOException e) {
                throw new IllegalStateException (
                        "Cannot locate or read the required 'watchers.properties' file",
                        e);
            }
        }
    }

    private static void validateFolder(File folder) {
        if (folder == null)
            throw new NullPointerException("Watching folder is null");
        if (!folder.exists())
            throw new IllegalArgumentException(
                    "The specified folder " + '"' + folder + '"' + " does not exist");
        if (!folder.isDirectory())
            throw new IllegalArgumentException(
                    "The specified path " + '"' + folder + '"' + " is not a directory");
    }

    /**
     * Resets the watcher options.
     * After this method is called the watcher will handle all possible types of events including subtree.
     *
     * @see com.teamdev.filewatch.WatchingAttributes
     */
    public final void resetOptions() {
        // By default every attribute is on, including Subtree.
        options.clear();
        options.addAll(EnumSet.allOf(WatchingAttributes.class));
    }

    /**
     * Sets the watcher options. If you call this method with an empty set it will throw an {@link IllegalArgumentException}.
     * Also at least one option should be specified (except for {@link com.teamdev.filewatch.WatchingAttributes#Subtree}),
     * otherwise an {@link IllegalArgumentException} is thrown.
     *
     * @param options set of options according to which the watcher should operate.
     * @see com.teamdev.filewatch.WatchingAttributes
     */
    public void setOptions(Set options) {
        if (options == null) {
            throw new NullPointerException("Watching options are null");
        } else if (options.isEmpty()) {
            throw new IllegalArgumentException("Watching options cannot be empty");
        } else if (options.contains(WatchingAttributes.Subtree) && options.size() == 1) {
            throw new IllegalArgumentException("At least one watching attribute (except Subtree) should be specified");
        }
        this.options.clear();
        this.options.addAll(options);
    }

    /**
     * Starts this file watcher.
     *
     * @throws RuntimeException         in case if watching could not be started.
     * @throws IllegalStateException    if the watcher is already running.
     */
    public final void start() {
        Initializer.ensureInitialized();

        if (listeners.isEmpty())
            logger.log(Level.WARNING, "There are no file events listeners attached.");

        // This is checked after the listener warning, so a second start still logs that warning
        // first.
        if (isRunning())
            throw new IllegalStateException("File watcher is already running.");

        // If startWatching fails, no threads have been created yet.
        try {
            startWatching();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Failed to start watching", e);
            throw new RuntimeException("Failed to start watching", e);
        }

        watcherThread =
                new Thread(new Runnable() {
                    public final void run() {
                        logger.entering(Thread.currentThread().getName(), "run");

                        // The flag is set on the watcher thread before notifying, so the notify
                        // thread's isRunning loop sees true once start() resumes.
                        setRunning(true);

                        synchronized (started) {
                            started.notify();
                        }

                        try {
                            // Each batch from readEvents is appended under the lock, and the
                            // notify thread is woken.
                            while (isRunning()) {
                                List currentEvents = readEvents();

                                synchronized (pendingEvents) {
                                    pendingEvents.addAll(currentEvents);
                                    pendingEvents.notify();
                                }
                            }
                        } catch (Exception e) {
                            // The flag is cleared and the notify thread is woken so it can leave
                            // its wait and exit too.
                            boolean wasRunning = isRunning();
                            setRunning(false);
                            logger.log(Level.SEVERE, "WatcherThread has stopped unexpectedly", e);
                            synchronized (pendingEvents) {
                                pendingEvents.notify();
                            }
                            if (wasRunning) {
                                try {
                                    stopWatching();
                                } catch (Exception ex) {
                                    logger.log(Level.SEVERE, "Failed to stop watching", ex);
                                }
                                try {
                                    release();
                                } catch (Exception ex) {
                                    logger.log(Level.SEVERE, "Failed to stop watching", ex);
                                }
                            }
                        }
                        logger.exiting(Thread.currentThread().getName(), "run");
                    }
                },
                        "WatcherThread" + hashCode());

        watcherThread.start();

        synchronized (started) {
			try {
				// The wait happens only if the flag is still false, so a notify that came earlier
				// is not waited for. On interrupt, start continues anyway.
				if (!started[0])
				    started.wait();
			} catch (InterruptedException e) {
				logger.log(Level.WARNING, "waiting for started object failed", e);
			}
        }

        notifyThread = new Thread(new Runnable() {
            public final void run() {
                logger.entering(Thread.currentThread().getName(), "run");
                try {
                    while (isRunning()) {
                        List batch;
                        synchronized (pendingEvents) {
                            // Dispatch runs after releasing pendingEvents, so the watcher thread
                            // can add its next batch while listeners run. A batch
                            // added, or a stop signalled, before this thread waits is not missed.
                            while (isRunning() && pendingEvents.isEmpty())
                                pendingEvents.wait();

                            batch = new LinkedList(pendingEvents);
                            pendingEvents.clear();
                        }

                        // Listeners are copied per batch, so adding or removing a listener
                        // during dispatch does not disturb the iteration.
                        List iteratingList = new LinkedList(listeners);
                        for (Object event : batch)
                            dispatchEvent(iteratingList, (FileEvent) event);
                    }
                } catch (Exception ex) {
                    setRunning(false);
                    logger.log(Level.SEVERE, "NotifyThread has stopped unexpectedly", ex);
                }

                logger.exiting(Thread.currentThread().getName(), "run");
            }
        }, "NotifyThread" + hashCode());

        notifyThread.start();

        logger.info("FileWatcher started, folder: " + getFolder());
    }

    /**
     * The filter is checked per listener. A listener's exception is logged and does not stop the
     * others.
     */
    private void dispatchEvent(List iteratingList, FileEvent fileEvent) {
        for (Object iteratingList1 : iteratingList) {
            FileEventsListener listener = (FileEventsListener) iteratingList1;

            if (accept(fileEvent)) {
                try {
                    fileEvent.dispatch(listener);
                } catch (Exception e) {
                    logger.log(Level.WARNING, "Listener has failed to process event", e);
                }
            }
        }
    }

    /**
     * Checks whether this file watcher is running or not.
     *
     * @return true if this file watcher is running, false otherwise.
     */
    public boolean isRunning() {
        synchronized (started) {
            return started[0];
        }
    }

    /**
     * Marks whether this file watcher is running or not.
     *
     * @param running true to mark this file watcher as running, false to mark this file watcher as stopped.
     */
    protected void setRunning(boolean running) {
        synchronized (started) {
            started[0] = running;
        }
    }

    /**
     * Stops this file watcher.
     *
     * @throws IllegalStateException if file watcher is not running.
     */
    public final void stop() {
        // The order matters. The flag is cleared first, stopWatching lets readEvents return, and
        // the reader is joined before release frees its resources. The notify thread is woken and
        // joined last, unless stop() runs on it, as when a listener stops the watcher.
        if (!isRunning())
            throw new IllegalStateException("File watcher is already stopped.");

        setRunning(false);

        try {
            stopWatching();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Failed to stop watching", e);
        }

        if (watcherThread != null) {
            try {
                watcherThread.join();
            } catch (InterruptedException e) {
                logger.log(Level.SEVERE, "Failed to join to watcher thread", e);
            }
        }

        try {
            release();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Failed to stop watching", e);
        }

        if (notifyThread != null && notifyThread != Thread.currentThread()) {
            try {
                synchronized (pendingEvents) {
                    pendingEvents.notify();
                }
                notifyThread.join();
            } catch (InterruptedException e) {
                logger.log(Level.SEVERE, "Failed to join to notify thread", e);
            }
        }
    }

    /**
     * Invoked by {@link #start()} and is implemented in a subclass depending on the underlying file system capabilities.
     */
    protected abstract void startWatching() throws CloneNotSupportedException;

    /**
     * Invoked by {@link #start()} and runs in a background thread checking for the new file system events. Implementation
     * is supplied in a subclass depending on the underlying file system capabilities.
     */
    protected abstract List readEvents() throws CloneNotSupportedException;

    /**
     * Invoked by {@link #stop()} method. The implementation depends on the underlying file system capabilities.
     * <pre>
     * Note that this method does not stop the background reader thread and it's up to the {@link #stop()} method to do that.
     * </pre>
     */
    protected abstract void stopWatching() throws CloneNotSupportedException;

    /**
     * Invoked by {@link #stop()} after the background reader thread has finished; it's up to an implementing subclass
     * to release its resources.
     */
    protected abstract void release() throws CloneNotSupportedException;

    /**
     * Adds an {@link FileEventsListener} to this file watcher.
     *
     * @param listener the {@link FileEventsListener} to be added.
     * @see #removeFileEventsListener(FileEventsListener)
     */
    public void addFileEventsListener(FileEventsListener listener) {
        listeners.add(listener);
    }

    /**
     * Removes an {@link FileEventsListener} from this file watcher.
     *
     * @param listener a {@link FileEventsListener} to be removed.
     * @see #addFileEventsListener(FileEventsListener)
     */
    public void removeFileEventsListener(FileEventsListener listener) {
        listeners.remove(listener);
    }

    /**
     * Returns a folder for which a file watcher is registered.
     *
     * @return folder for which a file watcher is registered
     */
    public File getFolder() {
        return folder;
    }

    /**
     * Returns a file events filter that is currently associated with this watcher.
     *
     * @return file events filter that is currently associated with this watcher
     * @see com.teamdev.filewatch.FileEventFilter
     */
    public FileEventFilter getFilter() {
        return filter;
    }

    /**
     * Sets a file events filter to this file watcher.
     *
     * @param filter a file events filter to be set
     * @see com.teamdev.filewatch.FileEventFilter
     */
    public void setFilter(FileEventFilter filter) {
        this.filter = filter;
    }

    /**
     * Checks whether an event is acceptable for this this file watcher.
     *
     * @param fileEvent a file change event to be checked
     * @return true if the event is acceptable, false otherwise
     */
    protected boolean accept(FileEvent fileEvent) {
        // A null filter accepts every event.
        if (filter != null && !filter.accept(fileEvent))
            return false;
        return true;
    }

    /**
     * Returns unmodifiable set of the currently assigned watching attributes.
     *
     * @return unmodifiable set of watcher options.
     * @see #setOptions(Set)
     */
    public Set getOptions() {
        // This is a read-only view, so later setOptions or resetOptions calls show through it.
        return Collections.unmodifiableSet(options);
    }

    /**
     * Creates a file watcher instance for your operating system.
     *
     * @param folder folder for which a file watcher should be created
     * @return an instance of a file watcher for your operating system.
     */
    public static FileWatcher create(File folder) {
        Initializer.ensureInitialized();
        validateFolder(folder);

        OperatingSystem os = OperatingSystem.detect();
        logger.log(Level.INFO, "Detected OS: " + os);

        FileSystemType fsType = FileSystemType.forOperatingSystem(os);
        String packageKey = os.toString() + '.' + fsType.toString();
        String classPath = WatcherProperties.properties.getProperty(packageKey);
        if (classPath == null)
            throw new IllegalStateException (
                    "Unable to find an appropriate watcher for given operating system and file system type: " + packageKey);

        Class watcherClass = null;
        try {
            watcherClass = Class.forName(classPath).asSubclass(FileWatcher.class);
        } catch (Exception e) {
            throw new RuntimeException("Could not find a required watcher class: " + classPath, e);
        }

        try {
            // The subclass needs a constructor taking a File. It may be non-public because access
            // is forced.
            Constructor watcherCtr = watcherClass.getDeclaredConstructor(File.class);
            watcherCtr.setAccessible(true);
            return (FileWatcher)watcherCtr.newInstance(folder);
        } catch (Exception e) {
            throw new RuntimeException ("Could not create a watcher instance", e);
        }
    }
}
