package com.teamdev.filewatch.win;

/**
 * What a folder listing records of one entry. Snapshots sort by path, then by the recorded fields,
 * so an entry whose size, attributes or time changed is not found in the other listing.
 */
final class FileSnapshot implements Comparable {

    private final String path;
    private final long size;
    private final long attributes;
    private final long time;

    FileSnapshot(String path, long size, long attributes, long time) {
        this.path = path;
        this.size = size;
        this.attributes = attributes;
        this.time = time;
    }

    String getPath() {
        return path;
    }

    public int compareTo(Object o) {
        FileSnapshot other = (FileSnapshot) o;
        int result = path.compareTo(other.path);
        if (result == 0) {
            result = Long.compare(size, other.size);
        }
        if (result == 0) {
            result = Long.compare(attributes, other.attributes);
        }
        if (result == 0) {
            result = Long.compare(time, other.time);
        }
        return result;
    }

    public boolean equals(Object o) {
        return o instanceof FileSnapshot && compareTo(o) == 0;
    }

    public int hashCode() {
        return path.hashCode() ^ (int) size ^ (int) attributes ^ (int) time;
    }
}
