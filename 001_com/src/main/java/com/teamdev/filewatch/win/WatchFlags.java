/*
 * Turns the watched attributes into the notification filter bits that both watchers pass to
 * Windows, one bit per attribute.
 */
package com.teamdev.filewatch.win;

import com.teamdev.filewatch.BitFlags;
import com.teamdev.filewatch.WatchingAttributes;

import java.util.Set;

/**
 * Notification filter flags (FILE_NOTIFY_CHANGE_*) built from the watching attributes.
 */
final class WatchFlags extends BitFlags {
    WatchFlags(final Set attributes) {
        // Example: FileName and Size alone give 1 | 8 = 9; Subtree has no bit here and is passed
        // separately as a boolean.
        setFlag(1L, attributes.contains(WatchingAttributes.FileName));
        setFlag(2L, attributes.contains(WatchingAttributes.DirectoryName));
        setFlag(4L, attributes.contains(WatchingAttributes.Attributes));
        setFlag(8L, attributes.contains(WatchingAttributes.Size));
        setFlag(16L, attributes.contains(WatchingAttributes.ModifiedDate));
        setFlag(32L, attributes.contains(WatchingAttributes.AccessDate));
    }
}
