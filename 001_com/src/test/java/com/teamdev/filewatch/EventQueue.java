package com.teamdev.filewatch;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * Listener that queues every event, and waits for an expected one.
 */
final class EventQueue implements FileEventsListener {

    private final BlockingQueue<FileEvent> queue = new LinkedBlockingQueue<>();
    /** Every event taken from the queue so far. */
    final List<FileEvent> seen = new ArrayList<>();

    public void fileAdded(FileEvent.Added e) {
        queue.add(e);
    }

    public void fileChanged(FileEvent.Changed e) {
        queue.add(e);
    }

    public void fileDeleted(FileEvent.Deleted e) {
        queue.add(e);
    }

    public void fileRenamed(FileEvent.Renamed e) {
        queue.add(e);
    }

    /**
     * Waits up to 10 seconds for an event of the given kind about the given file.
     */
    <T extends FileEvent> T await(Class<T> kind, File file) throws InterruptedException {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (true) {
            FileEvent event = queue.poll(deadline - System.nanoTime(), TimeUnit.NANOSECONDS);
            if (event == null) {
                fail("no " + kind.getSimpleName() + " event for " + file + "; seen: " + seen);
            }
            seen.add(event);
            if (kind.isInstance(event) && event.getFile().equals(file)) {
                return kind.cast(event);
            }
        }
    }
}
