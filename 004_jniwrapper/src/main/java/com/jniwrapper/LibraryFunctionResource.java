package com.jniwrapper;

/**
 * Represents a resource that holds a Library function descriptor as an OS resource.
 *
 */
public class LibraryFunctionResource implements NativeResource {
    private Library library;
    private long handle;


    /**
     * Constructs a resource for a function handle of the given library.
     *
     * @param library library that hosts the function
     * @param handle  handle of the function
     */
    public LibraryFunctionResource(Library library, long handle) {
        this.library = library;
        this.handle = handle;
    }

    /**
     * Frees OS-held resources associated with this descriptor.
     */
    public final void release() {
        // Unloads only once: afterwards handle is 0 and later calls skip the unload. Clearing
        // library drops the reference to the host library.
        if (handle != 0) {
            Function.unloadFunc(library.getHandle(), handle);
        }
        handle = 0;
        library = null;
    }
}
