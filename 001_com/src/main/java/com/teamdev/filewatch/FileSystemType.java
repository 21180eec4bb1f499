/*
 * Maps a detected operating system to an assumed file system type, which is used with the system
 * name to pick a watcher class.
 */
package com.teamdev.filewatch;

import com.jniwrapper.PlatformContext;

/**
 * Supported file system types.
 *
 */
enum FileSystemType {

    Unknown,
    FAT,
    NTFS,
    HFS,
    MFS,
    UFS;

    static FileSystemType forOperatingSystem(OperatingSystem os) {
        FileSystemType fsType = Unknown;
        // Any other system, including Unknown, keeps Unknown.
        switch (os) {
        case Windows:
            fsType = PlatformContext.isNotWindows9x() ? NTFS : FAT;
            break;
        case Linux:
            fsType = UFS;
            break;
        case MacOSX:
            fsType = MFS;
            break;
        }
        return fsType;
    }
}
