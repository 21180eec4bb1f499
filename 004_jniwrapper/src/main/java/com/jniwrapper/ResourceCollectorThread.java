/*
 * A thread whose run passes its collector to NativeResourceCollector.shutdown; the caller supplies
 * the thread name at construction.
 */
package com.jniwrapper;

public class ResourceCollectorThread extends Thread {
    private final NativeResourceCollector resourceCollector;


    public ResourceCollectorThread(NativeResourceCollector resourceCollector, String threadName) {
        super(threadName);
        this.resourceCollector = resourceCollector;
    }

    public void run() {
        NativeResourceCollector.shutdown(resourceCollector);
    }
}
