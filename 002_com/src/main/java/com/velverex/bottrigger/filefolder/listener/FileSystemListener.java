package com.velverex.bottrigger.filefolder.listener;

import com.velverex.bottrigger.filefolder.model.events.FileEvents;

import java.nio.file.Path;

/**
 * These are the methods to support the different watch service implementation.
 *
 */
public interface FileSystemListener {
    /**
     * This method will be the responsible
     * to register the file watch listener
     * on the operating system hook.
     * Note: Register the method for the given file or folder.
     *
     * @param path
     * @param fileEvent
     */
    void register(Path path, FileEvents fileEvent);

    /**
     * This method is the responsible to de register
     * the underline file system to stop listening for the
     * Path provided to it.
     * Note: De-register the method for given file or folder.
     */
    void unRegister();

}
