/*
 * Reads one event record out of a byte buffer as a structure of four integer members, wd, mask,
 * cookie and length, followed by a name string when built with a size. A caller first reads the
 * record with the no-argument form to learn the name length. It then reads the same bytes again
 * with an instance sized header plus that length. The boolean accessors each test mask bits of the
 * record.
 */
package com.teamdev.filewatch.linux;

import com.jniwrapper.AnsiStringParameter;
import com.jniwrapper.Int32;
import com.jniwrapper.IntValue;
import com.jniwrapper.NativeObject;
import com.jniwrapper.Structure;

final class InotifyEvent extends Structure {
    /**
     * Bytes of the fixed part: wd, mask, cookie and len.
     */
    private static final int HEADER_SIZE = 16;

    private final Int32 watchDescriptor = new Int32();
    private final IntValue mask = new IntValue();
    private final IntValue cookie = new IntValue();
    private final IntValue length = new IntValue();
    private AnsiStringParameter name;

    public InotifyEvent() {
        // Header-only layout: reading it stops before the name, so getName returns the empty
        // string.
        setMembers(new NativeObject[]{watchDescriptor, mask, cookie, length});
    }

    /**
     * size is the whole record, the header plus the name bytes, as readEvents computes it.
     */
    public InotifyEvent(int size) {
        // The name gets whatever follows the 16-byte header; a size of 32 leaves 16 name bytes.
        name = new AnsiStringParameter(size - HEADER_SIZE);
        setMembers(new NativeObject[]{watchDescriptor, mask, cookie, length, name});
    }

    public final long getWatchDescriptor() {
        return watchDescriptor.getValue();
    }

    public final long getCookie() {
        return cookie.getValue();
    }

    public final long getNameLength() {
        return length.getValue();
    }

    public final String getName() {
        return name != null ? name.getValue() : "";
    }

    public final boolean isCreate() {
        return (mask.getValue() & 0x100L) != 0;
    }

    public final boolean isDirectory() {
        return (mask.getValue() & 0x40000000L) != 0;
    }

    public final boolean isDeleteSelf() {
        return (mask.getValue() & 0x400L) != 0;
    }

    public final boolean isDelete() {
        return (mask.getValue() & 0x200L) != 0;
    }

    public final boolean isModify() {
        long value = mask.getValue();
        // True when any of the low mask bits 1, 2 or 4 is set.
        return (value & 2L) != 0 || (value & 1L) != 0 || (value & 4L) != 0;
    }

    public final boolean isMoveSelf() {
        return (mask.getValue() & 0x800L) != 0;
    }

    public final boolean isMovedFrom() {
        return (mask.getValue() & 0x40L) != 0;
    }

    public final boolean isMovedTo() {
        return (mask.getValue() & 0x80L) != 0;
    }
}
