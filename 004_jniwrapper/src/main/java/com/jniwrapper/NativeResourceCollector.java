/*
 * Releases native resources through one shared collector created by getInstance. Construction
 * registers a ResourceCollectorThread as a JVM shutdown hook and starts a daemon
 * NativeResourceReleaseThread. register wraps each resource in a NativeResourceReference along
 * with its container. The threads reach the running flag, reference queue, resource set and logger
 * through the static accessors. shutdown stops the collector, runs the hooks, releases every
 * tracked resource and finally unloads JNIWrapper's native library.
 */
package com.jniwrapper;

import java.lang.ref.ReferenceQueue;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Collects unused memory blocks and native library handles and disposes them.
 */
public class NativeResourceCollector
{
    private static final Logger logger = LoggerFactory.getLogger(NativeResourceCollector.loggerClass == null ? (NativeResourceCollector.loggerClass = classForName("com.jniwrapper.NativeResourceCollector")) : NativeResourceCollector.loggerClass);
    private static NativeResourceCollector instance;

    /**
     * Synchronized set, but iterating it still needs a lock on it, as shutdown does when it copies
     * it.
     */
    private Set resources = Collections.synchronizedSet(new HashSet());
    /**
     * Handed to the release thread through getReferenceQueue.
     */
    private ReferenceQueue referenceQueue = new ReferenceQueue();
    /**
     * Read by the threads through isRunning; startThread sets it and shutdown clears it.
     */
    private boolean running = false;
    private Thread collectorThread = null;
    /**
     * Runnables run at the start of shutdown, before any resource is released.
     */
    private List shutdownHooks = Collections.synchronizedList(new LinkedList());
    private static Class loggerClass;

    /**
     * Creates a new resource collector object.<br>
     *
     * Usually only one instance of this class exists (singleton),
     * so it is useless to call this constructor directly.
     */
    private NativeResourceCollector()
    {
        // On construction the shutdown-hook thread is registered and the daemon release thread is
        // started.
        if (collectorThread == null)
        {
            // register a shutdown hook
            Runtime.getRuntime().addShutdownHook(new ResourceCollectorThread(this, "JNIWrapper.ShutdownHook"));

            // start a release thread
            startThread();
        }
        else if (!running)
        {
            if (collectorThread.isAlive())
            {
                try
                {
                    collectorThread.join(1000);
                    if (collectorThread.isAlive())
                    {
                        throw new InterruptedException();
                    }
                }
                catch (InterruptedException e)
                {
                    throw new IllegalStateException("Unnable to restart NativeResourceCollector thread.");
                }
            }
            startThread();
        }
    }

    /**
     * Adds a new memory block to the collector.
     *
     * @param block a memory block to register with the collector
     */
    public final void register(Object resourceContainer, NativeResource block)
    {
        // A null resource is rejected before any reference is created.
        if (block == null)
        {
            throw new IllegalArgumentException("Native resource should not be null");
        }
        // This method keeps nothing; the new reference receives this collector, the container and
        // the resource.
        new NativeResourceReference(this, resourceContainer, block);
    }

    /**
     * Returns the only instance of a native memory collector.
     * @return the only instance of a native memory collector.
     */
    public static synchronized NativeResourceCollector getInstance()
    {
        // Synchronized, so concurrent first calls create only one instance.
        if (instance == null)
        {
            // Created on first request; later calls return the same object.
            instance = new NativeResourceCollector();
        }
        return instance;
    }

    private void startThread()
    {
        // As a daemon, the release thread does not keep the JVM alive. running is set before
        // start, so the thread sees true on its first check.
        collectorThread = new NativeResourceReleaseThread(this);
        collectorThread.setDaemon(true);
        collectorThread.setName(getClass().getName());
        running = true;
        collectorThread.start();
    }

    private static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * The order matters. running is cleared first so the release thread can stop, then each hook
     * runs, with an exception logged before the next hook runs. Each resource is then released
     * with any Throwable logged, the set is cleared, and JNIWrapper's native library is unloaded
     * last, after all releases are done.
     */
    public static void shutdown(NativeResourceCollector nativeResourceCollector) {
      nativeResourceCollector.running = false;

      // run shutdown hooks if any
        for (Iterator it = nativeResourceCollector.shutdownHooks.iterator(); it.hasNext();)
        {
            Runnable hook = (Runnable) it.next();
            try
            {
                hook.run();

            }
            catch (Exception e)
            {
                logger.error("", e);
            }
        }

        Set copy;
        synchronized (nativeResourceCollector.resources)
        {
            // A copy is taken under the set's lock, so the loop below can call release while the
            // set changes.
            copy = new HashSet(nativeResourceCollector.resources);
        }

        for (Iterator it = copy.iterator(); it.hasNext();)
        {
            NativeResourceReference nativeResourceReference = (NativeResourceReference) it.next();
            try
            {
                nativeResourceReference.release();
            }
            catch (Throwable e)
            {
                logger.error("", e);
            }
        }
        synchronized (nativeResourceCollector.resources)
        {
            nativeResourceCollector.resources.clear();
        }
        Library.unloadLibrary();
    }

    public static boolean isRunning(NativeResourceCollector nativeResourceCollector)
    {
        return nativeResourceCollector.running;
    }

    public static ReferenceQueue getReferenceQueue(NativeResourceCollector nativeResourceCollector)
    {
        return nativeResourceCollector.referenceQueue;
    }

    public static Logger getLogger()
    {
        return logger;
    }

    public static Set getResources(NativeResourceCollector nativeResourceCollector)
    {
        return nativeResourceCollector.resources;
    }
}
