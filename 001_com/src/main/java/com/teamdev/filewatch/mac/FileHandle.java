/*
 * Wraps a native file descriptor that is opened with the O_EVTONLY flag and tagged with the file's
 * inode number, which it reads through fstat. A value of -1 marks a handle that is unopened,
 * failed or closed. isValid guards close, so a handle is closed at most once through this class.
 */
package com.teamdev.filewatch.mac;

import com.jniwrapper.Function;
import com.jniwrapper.UnsignedInt;
import com.jniwrapper.NativeLong;
import com.jniwrapper.AnsiString;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.logging.Level;
import java.util.logging.Logger;

final class FileHandle extends UnsignedInt {
    private Logger log = Logger.getLogger(getClass().getSimpleName());
    /**
     * Sentinel descriptor value, used for handles that are unopened, failed or already closed.
     */
    private static int invalidDescriptor = -1;

    // O_EVTONLY
    private static NativeLong evtOnlyFlags =
        new NativeLong(32768L);

    /**
     * The inode reported by fstat. KEventWatcher maps it back to the open handle so that it can
     * recognise moved entries.
     */
    private long inode;

    public FileHandle() {
        super(invalidDescriptor);
    }

    public FileHandle(File file) throws CloneNotSupportedException {
        super(invalidDescriptor);
        String path = file.getAbsolutePath();
        try {
            // The absolute path is passed to open as UTF-8 bytes.
            AnsiString pathname = new AnsiString(path.getBytes("UTF8"));
            Function openFunction = SystemLibrary.getInstance().getFunction("open");
            // open writes the new descriptor into this handle; on failure the value is -1.
            openFunction.invoke(this, pathname, evtOnlyFlags);
            Function statFunction = SystemLibrary.getInstance().getFunction("fstat");
            NativeLong returnValue = new NativeLong();
            StatBuffer stat = new StatBuffer();
            statFunction.invoke(returnValue, this, new com.jniwrapper.Pointer(stat));
            // A failed open leaves -1, so fstat on it also returns -1 and the constructor throws;
            // callers catch FileOpenException and skip the file.
            if (returnValue.getValue() == -1L) {
                throw new FileOpenException();
            }
            inode = stat.getInode();
        }
        catch (UnsupportedEncodingException e) {
            log.log(Level.SEVERE, "Failed to open file descriptor", e);
        }
    }

    /**
     * Rebuilds a handle from the fields of a received kevent without opening anything.
     */
    FileHandle(int descriptor, long inode) {
        super(descriptor);
        this.inode = inode;
    }

    public final boolean isValid() {
        if (getValue() != invalidDescriptor)
            return true;
        else
            return false;
    }

    public final long getInode() {
        return inode;
    }

    public final boolean close()
            throws CloneNotSupportedException {
        if (isValid()) {
            NativeLong returnValue = new NativeLong();
            Function closeFunction = SystemLibrary.getInstance().getFunction("close");
            closeFunction.invoke(returnValue, this);
            if (returnValue.getValue() >= 0L) {
                // The handle is marked invalid only after close succeeds, so a later close returns
                // false.
                setValue(-1L);
                return true;
            }
        }
        return false;
    }

    @Override
    public final Object clone() {
        // The inode is set explicitly on the copy.
        FileHandle dst =(FileHandle)super.clone();
        dst.inode = inode;
        return dst;
    }
}
