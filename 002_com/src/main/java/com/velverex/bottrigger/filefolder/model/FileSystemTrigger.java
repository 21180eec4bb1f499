package com.velverex.bottrigger.filefolder.model;

import java.nio.file.Path;
import java.util.Objects;

/**
 * Pairs a trigger identifier with a file-system path; two triggers are equal when both the
 * identifier and the path are equal, and the hash is built from the same two fields.
 */
public class FileSystemTrigger {
    private String triggerUid;
    private Path path;

    public String getTriggerUid() {
        return triggerUid;
    }

    public void setTriggerUid(String triggerUid) {
        this.triggerUid = triggerUid;
    }

    public Path getPath() {
        return path;
    }

    public void setPath(Path path) {
        this.path = path;
    }

    public FileSystemTrigger(String triggerUid,Path path) {
        this.triggerUid=triggerUid;
        this.path = path;
    }

    @Override
    public int hashCode() {
        return Objects.hash(getTriggerUid(), getPath());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof FileSystemTrigger)) {
            return false;
        }
        FileSystemTrigger obj2 = (FileSystemTrigger)obj;
        // hashCode tolerates null fields through Objects.hash, but this comparison calls equals on
        // the receiver's own uid and path, so both must be non-null here.
        return this.getTriggerUid().equals(obj2.getTriggerUid()) && this.getPath().equals(obj2.getPath());
    }
}
