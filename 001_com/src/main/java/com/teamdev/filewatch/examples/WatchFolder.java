package com.teamdev.filewatch.examples;

import com.teamdev.filewatch.FileEvent;
import com.teamdev.filewatch.FileEventsListener;
import com.teamdev.filewatch.FileMaskFilter;
import com.teamdev.filewatch.FileWatcher;

import java.io.File;
import java.io.IOException;

/**
 * Watches the folder given on the command line, with its subfolders, and prints each event until
 * the input ends or a line is entered. An optional second argument is a file mask such as "*.txt".
 */
public final class WatchFolder {

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: WatchFolder <folder> [mask]");
            System.exit(2);
        }
        FileWatcher watcher = FileWatcher.create(new File(args[0]));
        if (args.length > 1) {
            watcher.setFilter(new FileMaskFilter(args[1]));
        }
        watcher.addFileEventsListener(new FileEventsListener() {
            public void fileAdded(FileEvent.Added e) {
                System.out.println(e);
            }

            public void fileChanged(FileEvent.Changed e) {
                System.out.println(e);
            }

            public void fileDeleted(FileEvent.Deleted e) {
                System.out.println(e);
            }

            public void fileRenamed(FileEvent.Renamed e) {
                System.out.println(e);
            }
        });
        watcher.start();
        System.out.println("Watching " + watcher.getFolder() + "; press Enter to stop.");
        System.in.read();
        watcher.stop();
    }
}
