/*
 * Watches a folder through one pending asynchronous ReadDirectoryChangesW request on a directory
 * handle opened with CreateFileW. startWatching opens the handle, allocates the native buffer and
 * a manual-reset event referenced by an OVERLAPPED block, and issues the first request. readEvents
 * waits on that event, asks GetOverlappedResult how many bytes arrived, parses the change records
 * into events and issues the next request. stopWatching signals the same event so a blocked
 * readEvents wakes up, and release closes the directory handle and the event. Events come straight
 * from the system records, including paired rename records.
 */
package com.teamdev.filewatch.win;

import com.jniwrapper.Function;
import com.jniwrapper.Parameter;
import com.jniwrapper.ShortValue;
import com.jniwrapper.UnsignedInt;
import com.jniwrapper.WideChar;
import com.jniwrapper.WideString;
import com.jniwrapper.NativeLong;
import com.jniwrapper.NativeArray;
import com.teamdev.filewatch.FileEvent;
import com.teamdev.filewatch.FileWatcher;
import com.teamdev.filewatch.WatchingAttributes;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public final class NTFSWatcher extends FileWatcher {

    private final Function getOverlappedFn;
    private final Function readChangesFn;
    private final Function createFileFn;

    /**
     * Read only when startWatching allocates the buffer, so a new size takes effect at the next
     * start.
     */
    private int bufferSize = 65536;
    private WinHandle directoryHandle;
    private NativeArray buffer;
    private OverlappedStruct overlapped;
    private NamedEvent notifyEvent;

    public NTFSWatcher(final File folder) {
        super(folder);
        final Kernel32 kernel32 = Kernel32.getInstance();
        getOverlappedFn = kernel32.getFunction("GetOverlappedResult");
        readChangesFn = kernel32.getFunction("ReadDirectoryChangesW");
        createFileFn = kernel32.getFunction("CreateFileW");
    }

    public final int getBufferSize() {
        return bufferSize;
    }

    /**
     * Sets the buffer size used for storing information about changes in the directory,
     * must be 1024 or greater, default value is 65536.
     * @param bufferSize
     *       the new buffer size
     */
    public final void setBufferSize(final int bufferSize) {
        // Zero and negative sizes get their own message; for example, 512 fails the minimum check
        // and 1024 is accepted.
        if (bufferSize <= 0) {
            throw new IllegalArgumentException("Invalid buffer size value: " + bufferSize);
        }
        if (bufferSize < 1024) {
            throw new IllegalArgumentException("Buffer size is too small: " + bufferSize + ". It should be not less than " + 1024 + " bytes");
        }
        this.bufferSize = bufferSize;
    }

    protected final void startWatching() throws CloneNotSupportedException {
        final java.io.File folder = getFolder();
        final WinHandle handle = new WinHandle();
        final Parameter[] args;
        args = new Parameter[]{
                new WideString(folder.getAbsolutePath()),
                // FILE_LIST_DIRECTORY
                new UnsignedInt(1L),
                // FILE_SHARE_READ | FILE_SHARE_WRITE | FILE_SHARE_DELETE
                new UnsignedInt(7L),
                new WinHandle(),
                // OPEN_EXISTING
                new UnsignedInt(3L),
                // FILE_FLAG_BACKUP_SEMANTICS | FILE_FLAG_OVERLAPPED
                new UnsignedInt(1107296256L),
                new WinHandle()
        };

        final long code = createFileFn.invoke(handle, args);
        // isValid rejects both null and INVALID_HANDLE_VALUE, which CreateFileW returns on
        // failure.
        if (!handle.isValid()) {
            final String details = WinErrors.formatMessage(code);
            throw new RuntimeException("Could not create handle for folder: " + getFolder() + " because of error: " + details);
        }
        directoryHandle = handle;
        // One buffer serves every request of this run and is copied out before parsing.
        buffer = new NativeArray(ShortValue.class, getBufferSize());
        notifyEvent = new NamedEvent("NTFSWatcher" + hashCode());
        // The OVERLAPPED block carries the event handle, so completing a request signals
        // notifyEvent.
        overlapped = new OverlappedStruct(notifyEvent);
        // A request must already be pending when readEvents first waits, otherwise only
        // stopWatching could wake it.
        requestChanges();
    }

    /**
     * Issues an asynchronous ReadDirectoryChangesW request completed through the overlapped event.
     */
    private void requestChanges() throws CloneNotSupportedException {
        final UnsignedInt bytesReturned = new UnsignedInt();
        final NativeLong result = new NativeLong();
        // Options are read again on every request, so the filter and recursion follow the current
        // options.
        final long flags = new WatchFlags(getOptions()).getFlags();
        final boolean subtree = getOptions().contains(WatchingAttributes.Subtree);
        final Parameter args[] = new Parameter[8];

        args[0] = directoryHandle;
        args[1] = new com.jniwrapper.Pointer(buffer);
        args[2] = new UnsignedInt(buffer.getLength());
        args[3] = new com.jniwrapper.NativeBoolean(subtree);
        args[4] = new UnsignedInt(flags);
        args[5] = new com.jniwrapper.Pointer(bytesReturned);
        args[6] = new com.jniwrapper.Pointer(overlapped);
        // No completion routine is passed, so completion is seen only through the overlapped
        // event.
        args[7] = new WinHandle();

        final long code = readChangesFn.invoke(result, args);
        // With overlapped I/O, nonzero only means the request was queued; its data is collected in
        // readEvents.
        if (result.getValue() == 0L) {
            final String details = WinErrors.formatMessage(code);
            throw new RuntimeException("readDirectoryChanges failed: " + details);
        }
    }

    protected final java.util.List readEvents() throws CloneNotSupportedException {
        notifyEvent.waitForSignal();
        if (!isRunning()) {
            return java.util.Collections.emptyList();
        }
        final com.jniwrapper.NativeBoolean result = new com.jniwrapper.NativeBoolean();
        final UnsignedInt numberOfBytesTransferred = new UnsignedInt();
        // bWait is false because the event is already signalled; only the byte count is used.
        getOverlappedFn.invoke(result, directoryHandle, new com.jniwrapper.Pointer(overlapped), new com.jniwrapper.Pointer(numberOfBytesTransferred), new com.jniwrapper.NativeBoolean(false));
        java.util.List events = null;
        // Zero bytes yields no events, as happens when the system's change list did not fit in the
        // buffer.
        if (numberOfBytesTransferred.getValue() == 0L) {
            events = java.util.Collections.emptyList();
        } else {
            // Parsing works on a copy, so the native buffer can be reused by the next request.
            final byte[] bytes = Parameter.toBytes(buffer);
            int curPos = 0;
            int nextEntry;
            boolean end = false;
            String oldName = null;
            events = new LinkedList();
            final ChangeReader reader = new ChangeReader(bytes);
            // each record: next entry offset, action, file name length, file name
            while (reader.getPosition() < bytes.length && !end) {
                nextEntry = reader.readInt();
                // Each offset is relative to the current record's start, so adding it gives the
                // next record's start; for example, offsets 40 then 0 mean records at 0 and 40,
                // with the second being the last.
                curPos += nextEntry;
                end = (nextEntry == 0);
                final int action = reader.readInt();
                final int filenameLength = reader.readInt();
                final StringBuilder nameBuilder = new StringBuilder(getFolder().getAbsolutePath());
                nameBuilder.append(File.separatorChar);
                // The length is in bytes and names are relative to the watched folder, hence the
                // folder prefix.
                nameBuilder.append(reader.readString(filenameLength));
                // Skips any padding by jumping to the next record's start.
                reader.setPosition(curPos);
                final File file = new File(nameBuilder.toString());
                FileEvent event;
                switch (action) {
                    case 1: // FILE_ACTION_ADDED
                        event = new FileEvent.Added(this, file);
                        break;
                    case 2: // FILE_ACTION_REMOVED
                        event = new FileEvent.Deleted(this, file);
                        break;
                    case 3: // FILE_ACTION_MODIFIED
                        event = new FileEvent.Changed(this, file);
                        break;
                    case 4: // FILE_ACTION_RENAMED_OLD_NAME
                        //just remember the old file name
                        oldName = nameBuilder.toString();
                        // No event is added here; the following new-name record produces the
                        // single Renamed event.
                        continue;
                    case 5: // FILE_ACTION_RENAMED_NEW_NAME
                        // Renamed takes the new file first and the old one second.
                        event = new FileEvent.Renamed(this, file, new File(oldName));
                        oldName = null;
                        break;
                    default:
                        throw new IllegalArgumentException("Unsupported event kind: " + action);
                }
                events.add(event);
            }
        }
        // Re-arms before returning, so changes keep queueing while callers handle these events.
        requestChanges();
        return events;
    }

    protected final void stopWatching() throws CloneNotSupportedException {
        // Wakes a blocked readEvents so it can return once isRunning reports false.
        notifyEvent.signal();
    }

    protected final void release() throws CloneNotSupportedException {
        // The directory handle is closed only if valid, while the event is always closed.
        if (directoryHandle.isValid()) {
            directoryHandle.close();
        }
        notifyEvent.close();
    }

    /**
     * A sequential cursor over the copied record bytes that reads 32-bit values and wide
     * characters at the current position.
     */
    private static final class ChangeReader {
        private final UnsignedInt dwordHolder = new UnsignedInt();
        private final WideChar charHolder = new WideChar();
        private byte data[];
        private int position;

        public ChangeReader(final byte[] data) {
            this.data = data;
        }

        public final int readInt() {
            dwordHolder.readBytes(data, position);
            position = position + dwordHolder.getSize();
            return (int) dwordHolder.getValue();
        }

        public final String readString(final int length) {
            // Converts a byte length to a character count; for example, 10 bytes of two-byte
            // characters give 5 characters.
            final int charsCount = length / charHolder.getCharSize();
            final StringBuilder sb = new StringBuilder(charsCount);
            for (int i = 0; i < charsCount; ++i) {
                charHolder.readBytes(data, position);
                position = position + charHolder.getCharSize();
                sb.append(charHolder.charValue());
            }
            return sb.toString();
        }

        public final int getPosition() {
            return position;
        }

        public final void setPosition(final int position) {
            this.position = position;
        }
    }
}
