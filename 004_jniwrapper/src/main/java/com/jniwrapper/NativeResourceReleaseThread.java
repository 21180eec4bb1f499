/*
 * Takes references from the collector's queue and releases each one for as long as the collector
 * reports it is running.
 */
package com.jniwrapper;

/**
 * Releases native resources whose references are taken from the collector's reference queue
 * while the collector is running.
 */
public class NativeResourceReleaseThread extends Thread {
    private final NativeResourceCollector collector;

    public NativeResourceReleaseThread(NativeResourceCollector collector) {
        super();
        this.collector = collector;
    }

    public void run() {
        while (NativeResourceCollector.isRunning(collector)) {
            try {
                while (NativeResourceCollector.isRunning(collector)) {
                    final NativeResourceReference nativeResourceReference
                            = (NativeResourceReference) NativeResourceCollector.getReferenceQueue(collector).remove();
                    if (nativeResourceReference != null) {
                        nativeResourceReference.release();
                    }
                }
            } catch (Throwable err) {
                // Any failure, including an interrupt or an error in release, is logged and the
                // outer loop resumes while the collector still runs.
                NativeResourceCollector.getLogger().error("", err);
            }
        }
    }
}
