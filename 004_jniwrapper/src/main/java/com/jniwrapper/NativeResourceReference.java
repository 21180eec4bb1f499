/*
 * Ties a native resource to a Java object through a phantom reference queued on the collector's
 * reference queue. While live, it keeps itself in the collector's shared resource collection,
 * which every access locks.
 */
package com.jniwrapper;

import java.lang.ref.PhantomReference;

public class NativeResourceReference extends PhantomReference {
    private NativeResource resource;
    private final NativeResourceCollector collector;

    public NativeResourceReference(NativeResourceCollector collector, Object referent, NativeResource resource) {
        super(referent, NativeResourceCollector.getReferenceQueue(collector));
        this.collector = collector;
        this.resource = resource;
        // Adding itself to the collection keeps this reference reachable until release removes it.
        synchronized (NativeResourceCollector.getResources(collector)) {
            NativeResourceCollector.getResources(collector).add(this);
        }
    }

    public final void release() {
        boolean removed;
        synchronized (NativeResourceCollector.getResources(collector)) {
            // The result of the removal decides whether the resource is released. Because removal
            // happens under the lock, repeated or concurrent calls release the resource at most
            // once.
            removed = NativeResourceCollector.getResources(collector).remove(this);
        }
        if (removed && resource != null) {
            resource.release();
        }
    }
}
