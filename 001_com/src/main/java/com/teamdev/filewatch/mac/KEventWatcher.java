/*
 * Watches a folder through a kqueue. Each watched entry is opened as a FileHandle, registered for
 * vnode events and recorded as a Node in two maps: one keyed by handle, one from inode to handle.
 * startWatching creates the queue, registers the read end of a pipe so that a write from
 * stopWatching shows up as a queue event, and opens the root folder. readEvents polls into a
 * 100-slot buffer and turns each kevent into FileEvent objects, rescanning directories to find new
 * or moved entries. A Node stores its parent's handle and its name, so paths are rebuilt by
 * walking parents through the map.
 */
package com.teamdev.filewatch.mac;

import com.jniwrapper.Function;
import com.jniwrapper.NativeLong;
import com.jniwrapper.NativeInt;
import com.jniwrapper.NativeArray;
import com.teamdev.filewatch.FileEvent;
import com.teamdev.filewatch.FileEventFilter;
import com.teamdev.filewatch.FileWatcher;
import com.teamdev.filewatch.WatchingAttributes;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

public class KEventWatcher extends FileWatcher {
    private Logger log = Logger.getLogger(getClass().getSimpleName());

    private final Function pipeReadFunction;
    private final Function pipeWriteFunction;

    /**
     * Parent handle of the root node, with descriptor -1 and inode 0. A Node whose parent equals
     * it stores its absolute path as its name.
     */
    private static final FileHandle invalidFile = new FileHandle(-1, 0L);

    /**
     * Maps each registered handle to its Node. Every path lookup walks this map.
     */
    private final Map nodesByFile = new HashMap();
    /**
     * Maps a boxed inode number to the handle currently open on it. scanDirectory uses it to tell
     * a moved entry from a new one.
     */
    private final Map nodesByInode = new HashMap();
    /**
     * Handles already reported as renamed by a scan. A later rename event for such a handle keeps
     * the node instead of deleting it.
     */
    private final Set renamedNames = new HashSet();

    private KQueue queue;
    private FileHandle pipeReadFd = new FileHandle();
    private FileHandle pipeWriteFd = new FileHandle();
    /**
     * Receives up to 100 kevents per poll. It is created in startWatching and dropped in release.
     */
    private NativeArray eventBuffer;

    public KEventWatcher(File folder) {
        super(folder);
        // pipeReadFunction is bound to pipe(), which creates both ends of the pipe;
        // pipeWriteFunction is bound to write().
        pipeReadFunction = SystemLibrary.getInstance().getFunction("pipe");
        pipeWriteFunction = SystemLibrary.getInstance().getFunction("write");
    }

    @Override
    protected void startWatching() throws CloneNotSupportedException {
        queue = new KQueue();
        if (!queue.isValid())
            throw new RuntimeException("Could not create KQueue descriptor.");
        try {
            // pipe() fills a two-int array: element 0 becomes the read end and element 1 the write
            // end.
            NativeArray fds = new NativeArray(NativeInt.class, 2);
            NativeLong result = new NativeLong();
            pipeReadFunction.invoke(result, fds);
            // If pipe() fails, both handles stay at -1, no pipe watch is registered, and
            // stopWatching later writes nothing.
            if (result.getValue() != -1L) {
                pipeReadFd.setValue(((NativeInt)fds.getElement(0)).getValue());
                pipeWriteFd.setValue(((NativeInt)fds.getElement(1)).getValue());

                // EVFILT_READ, EV_ADD | EV_ENABLE | EV_CLEAR
                KEventStruct changeEvent = new KEventStruct(pipeReadFd,
                    (short) -1,
                    37);

                NativeArray changes;
                (changes = new NativeArray(new KEventStruct(), 1)).setElement(0, changeEvent);
                queue.submitChanges(changes);
            }
            eventBuffer = new NativeArray(new KEventStruct(), 100);

            // The root is opened with invalidFile as its parent and rootFolder set to true, so its
            // direct children are registered even without the Subtree option.
            openNode(invalidFile, getFolder(), true);
        } catch (RuntimeException e) {
            // Partly built state is torn down before the exception is passed on.
            stopWatching();
            release();
            throw e;
        }
    }

    @Override
    protected void stopWatching() throws CloneNotSupportedException {
        // A write to the pipe makes its registered read end fire on the queue, and readEvents
        // skips that event.
        if (pipeWriteFd.isValid())
            pipeWriteFunction.invoke(null,
                pipeWriteFd, new com.jniwrapper.Pointer(queue), new NativeLong(queue.getSize()));
    }

    @Override
    protected void release() throws CloneNotSupportedException {
        // The pipe handles are closed first, then every watched handle, through removeWatches, and
        // the queue last.
        if (queue != null && queue.isValid()) {
            pipeReadFd.close();
            pipeWriteFd.close();

            queue.removeWatches(nodesByFile.keySet());
            nodesByFile.clear();
            nodesByInode.clear();

            queue.close();
        }

        eventBuffer = null;
        queue = null;
    }

    /**
     * A directory event is kept when DirectoryName is set. Otherwise, for files and directories
     * alike, a Changed event is always kept and any other kind only when FileName is set.
     */
    private void addEvent(List events, FileEvent event, boolean isDirectory) {
        if (isDirectory && getOptions().contains(WatchingAttributes.DirectoryName))
            events.add(event);
        else if (event instanceof FileEvent.Changed || getOptions().contains(WatchingAttributes.FileName))
            events.add(event);
    }

    @Override
    protected List readEvents() throws CloneNotSupportedException {

        // Once the watcher is stopped or released, this returns an empty list without touching the
        // queue.
        if (!isRunning() || queue == null || !queue.isValid())
            return Collections.emptyList();

        int eventCount = queue.pollEvents(eventBuffer);
        // Zero, or -1 from a failed kevent, yields an empty list.
        if (eventCount <= 0)
            return Collections.emptyList();

        List events = new LinkedList();
        for (int i = 0; i < eventCount; i++) {
            KEventStruct event = (KEventStruct)eventBuffer.getElement(i);

            // fd is a new handle rebuilt from the event and is compared against the stored
            // handles.
            FileHandle fd = event.getDescriptor();
            if (pipeReadFd.equals(fd))
                continue;

            Node node = getNode(fd);
            String path = node.getPath();
            File file = new File(path);
            boolean isDir = node.isDirectory();
            // A write on a directory means its entries changed. If deletion is flagged as well,
            // the directory itself is gone and is unlinked, forgotten and closed; otherwise it is
            // rescanned for new or moved entries.
            if (isDir && event.isWritten()) {
                if (event.isDeleted()) {
                    FileHandle parentFd = node.getDescriptor();
                    // The root's parent is invalidFile, so the root has no parent node to update.
                    if (!invalidFile.equals(parentFd)) {
                        DirectoryNode parentNode = (DirectoryNode)getNode(parentFd);
                        if (parentNode != null) {
                            parentNode.removeChild(fd);
                            putNode(parentFd, parentNode);
                        }
                    }
                    // removeNode runs before close, because close resets fd's value to -1.
                    removeNode(fd);
                    fd.close();
                    addEvent(events, new FileEvent.Deleted(this, file), isDir);
                }
                else {
                    events.addAll(scanDirectory(fd, (DirectoryNode)node));
                }
            }
            else if (event.isWritten())
                addEvent(events, new FileEvent.Changed(this, file), isDir);
            else if (event.isAttributeChanged())
                addEvent(events, new FileEvent.Changed(this, file), isDir);
            else if (event.isRenamed()) {
                // The parent is rescanned first so a rename within the same directory is
                // recognized. The scan records the handle in renamedNames and re-links the node
                // under its new name. If no such record exists, the entry moved away and counts as
                // deleted.
                FileHandle parentFd = node.getDescriptor();
                // For the root, parentFd is invalidFile, so dir is null and the scan returns no
                // events.
                DirectoryNode dir = (DirectoryNode)getNode(parentFd);
                events.addAll(scanDirectory(parentFd, dir));
                if (!renamedNames.remove(fd)) {
                    addEvent(events, new FileEvent.Deleted(this, file), isDir);
                    if (dir != null)
                        dir.removeChild(fd);
                    removeNode(fd);
                    fd.close();
                }
            }
            else if (event.isDeleted()) {
                FileHandle parentFd = node.getDescriptor();
                DirectoryNode parentNode = (DirectoryNode)getNode(parentFd);
                // As in the directory branch, the root has no parent node to unlink from.
                if (!invalidFile.equals(parentFd) && parentNode != null) {
                    parentNode.removeChild(fd);
                    putNode(parentFd, parentNode);
                }
                removeNode(fd);
                fd.close();
                addEvent(events, new FileEvent.Deleted(this, file), isDir);
            }
        }
        return events;
    }

    /**
     * Compares a directory's current listing with the names of its known children. The listing is
     * filtered when the event filter is also a FileFilter. For example, with known children a and
     * b and a listing of a, b and c, only c is processed. A leftover name is either an inode that
     * is already watched, reported as Renamed and moved here, or a new entry, registered and
     * reported as Added together with its subtree.
     */
    private List scanDirectory(FileHandle fd, DirectoryNode dir) throws CloneNotSupportedException {
        List events = new LinkedList();
        if (dir != null) {
            FileEventFilter eventFilter = getFilter();
            FileFilter fileFilter = null;
            if (eventFilter != null && eventFilter instanceof FileFilter) {
                fileFilter = (FileFilter)eventFilter;
            }
            File nodeFolder = new File(dir.getPath());
            // listFiles returns null when the path cannot be listed, and namesOf then gives an
            // empty list.
            File[] files = fileFilter != null ? nodeFolder.listFiles(fileFilter) : nodeFolder.listFiles();
            List fileNames = namesOf(files);
            List childNames = dir.getChildNames();
            fileNames.removeAll(childNames);
            if (!fileNames.isEmpty()) {
                fileNames.removeAll(childNames);
                for (Iterator iterator = fileNames.iterator(); iterator.hasNext();) {
                    Object name = iterator.next();
                    String childPath = dir.getPath() + File.separatorChar + name.toString();
                    File childFile = new File(childPath);
                    try {
                        FileHandle childFd;
                        // A fresh handle is opened just to learn the entry's inode. If it fails to
                        // open, FileOpenException is thrown and the catch below logs the name and
                        // skips it.
                        long inode = (childFd = new FileHandle(childFile)).getInode();
                        FileHandle remapped;
                        // A known inode means the entry was moved here, so the probe handle is
                        // closed and the existing handle and Node are reused.
                        if ((remapped = (FileHandle)nodesByInode.get(inode)) != null) {
                            childFd.close();
                            Node childNode = getNode(remapped);
                            DirectoryNode pNode;
                            // The entry is unlinked from the directory that held it before.
                            if ((pNode = (DirectoryNode)getNode(childNode.getDescriptor())) != null)
                                pNode.removeChild(remapped);
                            File oldFile = new File(childNode.getPath());
                            addEvent(events, new FileEvent.Renamed(this, childFile, oldFile), childNode.isDirectory());
                            // The handle, so that its rename event keeps the node.
                            renamedNames.add(remapped);
                            childFd = remapped;
                            childNode.setName((String) name);
                            // The node's parent becomes this directory, so its path now resolves
                            // under the new location and name.
                            childNode.setDescriptor(fd);
                        }
                        else {
                            // A new entry gets this directory as its parent. A new directory's
                            // children are opened only under Subtree.
                            registerNode(fd, childFd, childFile, false);
                            events.addAll(collectAddedEvents(childFd));
                        }
                        // In both cases the handle joins this directory's children, so the next
                        // scan treats the name as known.
                        dir.addChild(childFd);
                    }
                    catch (FileOpenException e) {
                        log.warning("Failed to open file: " + childFile.getAbsolutePath());
                    }
                }
            }
        }
        return events;
    }

    /**
     * Returns a mutable list of base names, or an immutable empty list for null.
     */
    private static List namesOf(File[] files) {
        if (files != null) {
            List childNames = new ArrayList(files.length);
            File[] arr$ = files;
            int len$ = arr$.length;
            for (int i$ = 0; i$ < len$; i$++) {
                File child = arr$[i$];
                childNames.add(child.getName());
            }
            return childNames;
        }
        else
            return Collections.emptyList();
    }

    private FileHandle openNode(FileHandle parentfd, File file, boolean rootFolder) throws CloneNotSupportedException {
        return registerNode(parentfd, new FileHandle(file), file, rootFolder);
    }

    /**
     * Adds a kqueue watch for a valid handle and records its Node. A directory that is the root,
     * or that lies under a Subtree watch, first has each listed child opened and registered
     * recursively. Children that fail to open are logged and left out. An invalid handle is
     * returned without being registered.
     */
    private FileHandle registerNode(FileHandle parentFd, FileHandle childFd, File file, boolean rootFolder)
        throws CloneNotSupportedException {
        if (childFd.isValid()) {
            queue.addWatch(childFd, getOptions());
            if (file.isDirectory() && (isSubtreeWatched() || rootFolder)) {
                FileEventFilter eventFilter = getFilter();
                FileFilter fileFilter = null;
                if(eventFilter != null && eventFilter instanceof FileFilter) {
                    fileFilter = (FileFilter)eventFilter;
                }
                File[] children = fileFilter != null ? file.listFiles(fileFilter) : file.listFiles();
                if (children != null) {
                    List childFds = new ArrayList(children.length);
                    File[] arr$ = children;
                    int len$ = arr$.length;
                    for (int i$ = 0; i$ < len$; i$++) {
                        File child = arr$[i$];
                        try {
                            childFds.add(openNode(childFd, child, false));
                        }
                        catch (FileOpenException e) {
                            log.warning("Failed to open file: " + child.getAbsolutePath());
                        }
                    }
                    // The directory's Node is stored after its children's, and their paths resolve
                    // through it only from then on.
                    addNode(childFd, parentFd, file, childFds);
                }
                else
                    addNode(childFd, parentFd, file, null);
                return childFd;
            }
            else
                addNode(childFd, parentFd, file, null);
        }
        return childFd;
    }

    /**
     * Reports Added for the node and, under Subtree, recursively for every child, so a new
     * directory yields one event per entry in its tree. fd must already be registered, because the
     * Node it maps to is dereferenced.
     */
    private List collectAddedEvents(FileHandle fd) {
        List events = new LinkedList();
        Node node = getNode(fd);
        String path = node.getPath();
        File file = new File(path);
        addEvent(events, new FileEvent.Added(this, file), node.isDirectory());
        if (node.isDirectory() && isSubtreeWatched()) {
            DirectoryNode dir = (DirectoryNode)node;
            List children;
            for (Iterator iterator = (children = dir.getChildren()).iterator(); iterator.hasNext();) {
                Object child = iterator.next();
                FileHandle childFd = (FileHandle)child;
                events.addAll(collectAddedEvents(childFd));
            }
        }
        return events;
    }

    private boolean isSubtreeWatched() {
        return getOptions().contains(WatchingAttributes.Subtree);
    }

    /**
     * Re-storing a node also refreshes the inode-to-handle entry for fd.
     */
    private void putNode(FileHandle fd, Node node) {
        nodesByFile.put(fd, node);
        nodesByInode.put(fd.getInode(), fd);
    }

    private void addNode(FileHandle fd, FileHandle parent, File file, List childFds) {
        // Regular files become a plain Node and anything else a DirectoryNode, whose child list
        // may be null. A handle that is not valid is never stored.
        Node node = file.isFile() ? new Node(parent, file) : new DirectoryNode(parent, file, childFds);

        if(fd.isValid()) {
            nodesByFile.put(fd, node);
            nodesByInode.put(fd.getInode(), fd);
        }
    }

    /**
     * fd must be registered. The node is unlinked from its parent, and its children stay in the
     * maps with their parent link pointing at the removed handle.
     */
    private void removeNode(FileHandle fd) {
        Node node = getNode(fd);
        DirectoryNode parent = (DirectoryNode)getNode(node.getDescriptor());
        if (parent != null)
            parent.removeChild(fd);
        if (node.isDirectory()) {
            DirectoryNode dir;
            List children;
            Node child;
            for (Iterator iterator = (children = (dir = (DirectoryNode) node).getChildren()).iterator(); iterator
                .hasNext(); ) {
                Object c = iterator.next();
                FileHandle childFd = (FileHandle)c;
                if ((child = getNode(childFd)) != null) {
                    // Once this node leaves the map, a child's getPath finds no parent and returns
                    // its name alone. Storing the full path as the name keeps the child's path
                    // correct.
                    child.setName(child.getPath());
                    putNode(childFd, child);
                }
            }
        }
        nodesByFile.remove(fd);
        // Long.valueOf matches the boxed key that putNode and addNode store.
        nodesByInode.remove(Long.valueOf(fd.getInode()));
    }

    private Node getNode(FileHandle fd) {
        return (Node)nodesByFile.get(fd);
    }

    /**
     * A watched entry. descriptor holds the parent's handle, not the entry's own, and name is the
     * base name, or the absolute path for the root.
     */
    class Node {
        private FileHandle descriptor;
        private String name;
        private final boolean isDirectory;
        private KEventWatcher owner;

        public Node(FileHandle descriptor, File file) {
            this.owner = KEventWatcher.this;
            this.descriptor = descriptor;
            name = invalidFile.equals(descriptor) ? file.getAbsolutePath() : file.getName();
            file.isFile();
            isDirectory = file.isDirectory();
        }

        public final FileHandle getDescriptor() {
            return descriptor;
        }

        public final void setDescriptor(FileHandle descriptor) {
            this.descriptor = descriptor;
        }

        /**
         * Prefixes the paths of the parents recursively. For example, a root /u/w, a directory d
         * and a file f give /u/w/d/f. If the parent is not registered, the name is returned alone.
         */
        public final String getPath() {
            if (invalidFile.equals(descriptor)) {
                return name;
            }
            else {
                Node parent;
                if ((parent = owner.getNode(descriptor)) == null) {
                    return name;
                }
                else {
                    return parent.getPath() + '/' + name;
                }
            }
        }

        public final String getName3() {
            return name;
        }

        public final void setName(String name) {
            this.name = name;
        }

        public final boolean isDirectory() {
            return isDirectory;
        }
    }

    /**
     * Keeps the handles of a directory's children in insertion order. getChildren hands out a
     * copy, so callers can iterate while removeChild edits the list.
     */
    final class DirectoryNode extends Node {
        private List children = new LinkedList();
        private KEventWatcher watcher;

        public DirectoryNode(FileHandle descriptor, File file, List childFds) {
            super(descriptor, file);
            watcher = KEventWatcher.this;
            if (childFds != null) {
                children.addAll(childFds);
            }
        }

        public final List getChildren() {
            return new LinkedList(children);
        }

        public final void addChild(FileHandle fd) {
            children.add(fd);
        }

        public final void removeChild(FileHandle fd) {
            children.remove(fd);
        }

        /**
         * Resolves each child handle to its stored name, skipping handles that have no Node.
         */
        public final List getChildNames() {
            List childNames = new ArrayList(children.size());
            for (Iterator iterator = children.iterator(); iterator.hasNext();) {
                Object child = iterator.next();
                FileHandle childFd = (FileHandle)child;
                Node childNode;
                if ((childNode = watcher.getNode(childFd)) != null) {
                    childNames.add(childNode.getName3());
                }
            }
            return childNames;
        }
    }
}
