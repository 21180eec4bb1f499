package com.teamdev.filewatch.mac;

import com.jniwrapper.Function;
import com.jniwrapper.ax;
import com.jniwrapper.bw;
import com.jniwrapper.cp;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A descriptor plus the inode read at open time; -1 means not open.
 */
final class FileHandle extends ax {
    private Logger log = Logger.getLogger(getClass().getSimpleName());
    private static int invalidDescriptor = -1;

    // O_EVTONLY
    private static bw evtOnlyFlags =
        new bw(32768L);

    private long inode;

    public FileHandle() {
        super(invalidDescriptor);
    }

    /**
     * Opens the file for event notification only, passing the path as UTF-8 bytes. If open fails,
     * the descriptor stays -1, fstat on it fails, and FileOpenException is thrown.
     */
    public FileHandle(File file) throws CloneNotSupportedException {
        super(invalidDescriptor);
        String path = file.getAbsolutePath();
        try {
            cp pathname = new cp(path.getBytes("UTF8"));
            Function openFunction = SystemLibrary.getInstance().getFunction("open");
            openFunction.a(this, pathname, evtOnlyFlags);
            Function statFunction = SystemLibrary.getInstance().getFunction("fstat");
            bw returnValue = new bw();
            StatBuffer stat = new StatBuffer();
            statFunction.a(returnValue, this, new com.jniwrapper.c(stat));
            if (returnValue.b() == -1L) {
                throw new FileOpenException();
            }
            inode = stat.getInode();
        }
        catch (UnsupportedEncodingException e) {
            log.log(Level.SEVERE, "Failed to open file descriptor", e);
        }
    }

    FileHandle(int descriptor, long inode) {
        super(descriptor);
        this.inode = inode;
    }

    public final boolean isValid() {
        if (b() != invalidDescriptor)
            return true;
        else
            return false;
    }

    public final long getInode() {
        return inode;
    }

    /**
     * Resets to -1 only when close succeeds, so a failed close can be retried. The inode is kept.
     */
    public final boolean close()
            throws CloneNotSupportedException {
        if (isValid()) {
            bw returnValue = new bw();
            Function closeFunction = SystemLibrary.getInstance().getFunction("close");
            closeFunction.a(returnValue, this);
            if (returnValue.b() >= 0L) {
                a(-1L);
                return true;
            }
        }
        return false;
    }

    @Override
    public final Object clone() {
        // The inode is copied explicitly so the clone carries the same inode.
        FileHandle dst =(FileHandle)super.clone();
        dst.inode = inode;
        return dst;
    }
}
