/*
 * Releases native resources once the Java objects that own them become unreachable. register wraps
 * each owner in a phantom reference queued on this collector, and a daemon thread takes enqueued
 * references and releases their resources. The pending set keeps each reference strongly held
 * until release removes it, so a reference releases its resource at most once, whether the thread
 * or the shutdown hook gets there first. The shutdown hook stops the loop, runs shutdown actions,
 * releases what is still pending and unloads the native library.
 */
package com.jniwrapper;

import java.lang.ref.PhantomReference;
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
 * This class disposes native resources when the object containing them gets garbage collected. It is based on phantom references.
 * 
 */

public class NativeResourceCollector
{
    /**
     * A null resource is rejected, while a null owner is passed on to PhantomReference unchanged.
     * The new reference needs no variable because its constructor adds it to the pending set.
     */
    public void register(final Object objectWithNativeResources, final Releasable resource)
    {
        if (resource == null)
        {
            throw new IllegalArgumentException("Native resource should not be null");
        }

        new NativeResourceReference(objectWithNativeResources, resource);
    }

    /**
     * Synchronized so that concurrent first callers create a single collector, and with it one
     * shutdown hook and one collector thread.
     */
    public static synchronized NativeResourceCollector getInstance()
    {
        if (instance == null)
        {
            instance = new NativeResourceCollector();
        }
        return instance;
    }

    private NativeResourceCollector()
    {
        // If a collector thread exists but the running flag is off, a still-alive thread gets up
        // to one second to end. If it is still alive after that, construction fails instead of
        // starting a second thread.
        if (collectorThread != null)
        {
            if (!running)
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
                startCollector();
            }
        }
        else
        {
            // The hook holds the collector in a field and passes it to the static shutdown when
            // the JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread("JNIWrapper.ShutdownHook")
            {
                private final NativeResourceCollector collector = NativeResourceCollector.this;

                public final void run()
                {
                    NativeResourceCollector.shutdown(collector);
                }
            });
            startCollector();
        }
    }

    /**
     * This class holds the removed resources and can dispose them.
     */
    private final class NativeResourceReference extends PhantomReference
    {
        private Releasable resource;

        private final NativeResourceCollector owner = NativeResourceCollector.this;

        public NativeResourceReference(final Object objectWithNativeResources, final Releasable closeable)
        {
            super(objectWithNativeResources, getReferenceQueue(NativeResourceCollector.this));
            this.resource = closeable;
            // Adding the reference to the pending set keeps the reference object strongly
            // reachable; a phantom reference that is itself collected is never enqueued.
            synchronized (getPendingRefs(NativeResourceCollector.this))
            {
                getPendingRefs(NativeResourceCollector.this).add(this);
            }
        }

        public final void release()
        {
            boolean isPresent;
            // Removal and release happen under one lock, so the collector thread and a concurrent
            // shutdown cannot both release the same resource.
            synchronized (getPendingRefs(owner))
            {
                isPresent = getPendingRefs(owner).remove(this);
                if (isPresent && resource != null)
                {
                    resource.release();
                }
            }
        }
    }

    private Set pendingRefs = Collections.synchronizedSet(new HashSet());

    private ReferenceQueue referenceQueue = new ReferenceQueue();

    private boolean running = false;

    private Thread collectorThread = null;

    private void startCollector()
    {
        collectorThread = new Thread()
        {
            private final NativeResourceCollector owner = NativeResourceCollector.this;

            public final void run()
            {
                // The outer loop restarts the inner one after an interrupt. Both loops stop only
                // when the running flag is false, and the queue wait in between blocks until a
                // reference is enqueued.
                while (isRunning(owner))
                {
                    try
                    {
                        while (isRunning(owner))
                        {
                            NativeResourceReference resource = (NativeResourceReference)getReferenceQueue(owner).remove();
                            if (resource != null)
                            {
                                // A failing release is logged, and the loop goes on with the next
                                // reference.
                                try
                                {
                                    resource.release();
                                }
                                catch (Throwable th)
                                {
                                    getLogger().error("", th);
                                }
                            }
                        }
                    }
                    catch (InterruptedException e)
                    {
                        getLogger().debug("", e);
                    }
                }
            }
        };
        // A daemon thread does not keep the JVM alive.
        collectorThread.setDaemon(true);
        collectorThread.setName(getClass().getName());
        running = true;
        collectorThread.start();
    }

    private static NativeResourceCollector instance;

    private static Class selfClass;

    /**
     * The class is looked up by name once and cached in selfClass; a failed lookup becomes
     * NoClassDefFoundError.
     */
    private static final Logger logger = LoggerFactory.getLogger(
            selfClass == null ? (selfClass = loadClass("com.jniwrapper.NativeResourceCollector")) : selfClass);

    private static Class loadClass(final String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            NoClassDefFoundError error = new NoClassDefFoundError(e.getMessage());
            throw error;
        }
    }

    private final List shutdownActions = Collections.synchronizedList(new LinkedList());

    static void shutdown(final NativeResourceCollector collector)
    {
        // Clearing the flag makes the collector loop exit the next time it checks the flag.
        collector.running = false;

        synchronized (collector.shutdownActions)
        {
            // Actions run from a copy, so an action that changes the list cannot break the
            // iteration. Each failure is logged and the remaining actions still run.
            List clonedActions = new LinkedList(collector.shutdownActions);
            for (Iterator iterator = clonedActions.iterator(); iterator.hasNext();)
            {
                Runnable runnable = (Runnable)iterator.next();
                try
                {
                    runnable.run();
                }
                catch (Exception e)
                {
                    logger.error("", e);
                }
            }
        }

        Set refs;
        synchronized (collector.pendingRefs)
        {
            // Releases run from a copy because each release removes its reference from the pending
            // set.
            refs = new HashSet(collector.pendingRefs);
        }

        for (Iterator iterator = refs.iterator(); iterator.hasNext();)
        {
            NativeResourceReference handle = (NativeResourceReference)iterator.next();
            try
            {
                handle.release();
            }
            catch (Throwable th)
            {
                logger.error("", th);
            }
        }

        synchronized (collector.pendingRefs)
        {
            collector.pendingRefs.clear();
            // The native library is unloaded only after every pending resource has been released
            // and the set cleared.
            Library.unloadNativeLibrary();
        }
    }

    static boolean isRunning(final NativeResourceCollector collector)
    {
        return collector.running;
    }

    static ReferenceQueue getReferenceQueue(final NativeResourceCollector collector)
    {
        return collector.referenceQueue;
    }

    static Logger getLogger()
    {
        return logger;
    }

    static Set getPendingRefs(final NativeResourceCollector collector)
    {
        return collector.pendingRefs;
    }
}
