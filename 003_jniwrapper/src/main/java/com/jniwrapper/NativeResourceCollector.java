/*
 * Resets native resources tied to Java objects once those objects are gone. register wraps each
 * owner in a phantom reference on a shared queue and keeps that reference in a synchronized set. A
 * daemon thread takes enqueued references off the queue and resets their resources. A JVM shutdown
 * hook stops that thread, runs the added shutdown hooks, resets every resource still registered
 * and unloads the library. The running flag links the thread to shutdown, and removal from the set
 * decides which caller resets a resource, so each one is reset at most once.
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
 * Contains list of other native objects which have to be freed.
 */
public class NativeResourceCollector
{
    private static final Logger logger = LoggerFactory.getLogger(NativeResourceCollector.class);

    private static NativeResourceCollector instance;

    /**
     * Holds every live ResourceReference; besides tracking what is left to reset, it keeps each
     * reference object strongly reachable, since a phantom reference that is itself collected is
     * never enqueued.
     */
    private final Set resources = Collections.synchronizedSet(new HashSet());

    private final ReferenceQueue referenceQueue = new ReferenceQueue();

    /**
     * The collector loop reads this flag on each pass; both shutdown and an interrupt set it to
     * false.
     */
    private boolean running = false;
    private Thread collectorThread = null;
    private final List shutdownHooks = Collections.synchronizedList(new LinkedList());

    /**
     * Default constructor.
     */
    private NativeResourceCollector()
    {
        if (collectorThread != null)
        {
            // When a collector thread already exists, nothing happens while it runs. A stopped but
            // still alive thread gets up to one second to exit before a new one starts; if it
            // stays alive, an IllegalStateException is thrown.
            if (running)
            {
                return;
            }
            if (collectorThread.isAlive())
            {
                try
                {
                    collectorThread.join(1000);
                    if (!collectorThread.isAlive())
                    {
                        startCollector();
                        return;
                    }
                }
                catch (InterruptedException e)
                {
                }
                throw new IllegalStateException("Unable to restart NativeResourceCollector thread.");
            }

            startCollector();
        }
        else
        {
            // On first start, the shutdown hook releases everything this instance still holds when
            // the JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread("JNIWrapper.ShutdownHook")
            {
                public final void run()
                {
                    NativeResourceCollector.shutdown(NativeResourceCollector.this);
                }
            });
            startCollector();
        }
    }

    /**
     * Registers the specified <code>Resettable</code> as a resource
     * associated with the <code>owner</code>.
     *
     * @param owner   The object the <tt>resource</tt> is associated with.
     * @param resource the resource to add to the list of those being managed
     */
    public final void register(Object owner, Resettable resource)
    {
        if (resource == null)
        {
            throw new IllegalArgumentException("Native resource should not be null");
        }

        // The constructor adds the new reference to the resources set, so it needs no other
        // holder; owner itself is only phantom-referenced and stays collectable.
        new ResourceReference(owner, resource);
    }

    /**
     * Access to singleton instance.
     *
     * @return single instance of collector.
     */
    public static synchronized NativeResourceCollector getInstance()
    {
        if (instance == null)
        {
            instance = new NativeResourceCollector();
        }
        return instance;
    }

    private void startCollector()
    {
        collectorThread = new Thread()
        {
            public final void run()
            {
                while (NativeResourceCollector.isRunning(NativeResourceCollector.this))
                {
                    try
                    {
                        // Waits at most 100 ms so the running flag is rechecked at least that
                        // often; a null result only means the wait timed out.
                        ResourceReference rr = (ResourceReference) getReferenceQueue(NativeResourceCollector.this).remove(100);
                        if (rr != null)
                        {
                            try
                            {
                                rr.release();
                            }
                            catch (Throwable e)
                            {
                                getLogger().error("", e);
                            }
                        }
                    }
                    catch (InterruptedException e)
                    {
                        getLogger().debug("", e);
                        setRunning(NativeResourceCollector.this, false);
                    }
                }
            }
        };
        // Daemon, so this loop never keeps the JVM alive.
        collectorThread.setDaemon(true);
        collectorThread.setName(getClass().getName());
        running = true;
        collectorThread.start();
    }

    static void shutdown(NativeResourceCollector owner)
    {
        owner.running = false;
        synchronized (owner.shutdownHooks)
        {
            // Iterates over a copy so a hook that changes the hook list cannot break the
            // iteration; a failing hook is logged and the rest still run.
            for (Iterator i = new LinkedList(owner.shutdownHooks).iterator(); i.hasNext();)
            {
                Runnable hook = (Runnable) i.next();
                try
                {
                    hook.run();
                }
                catch (Exception e)
                {
                    logger.error("", e);
                }
            }
        }


        // The snapshot is taken under the set's lock because release removes entries from the set,
        // which would break iteration over the live set.
        Set copy;
        synchronized (owner.resources)
        {
            copy = new HashSet(owner.resources);
        }

        for (Iterator i = copy.iterator(); i.hasNext();)
        {
            ResourceReference ref = (ResourceReference) i.next();
            try
            {
                ref.release();
            }
            catch (Throwable e)
            {
                logger.error("", e);
            }
        }
        synchronized (owner.resources)
        {
            owner.resources.clear();
        }

        Library.unloadLibrary();
    }

    static boolean isRunning(NativeResourceCollector owner)
    {
        return owner.running;
    }

    static ReferenceQueue getReferenceQueue(NativeResourceCollector owner)
    {
        return owner.referenceQueue;
    }

    static Logger getLogger()
    {
        return logger;
    }

    static boolean setRunning(NativeResourceCollector owner, boolean value)
    {
        return owner.running = false;
    }

    static Set getResources(NativeResourceCollector owner)
    {
        return owner.resources;
    }

    private final class ResourceReference extends PhantomReference
    {
        private Resettable resettable;

        public ResourceReference(Object owner, Resettable resource)
        {
            super(owner, getReferenceQueue(NativeResourceCollector.this));
            resettable = resource;
            synchronized (getResources(NativeResourceCollector.this))
            {
                getResources(NativeResourceCollector.this).add(this);
            }
        }

        public final void release()
        {
            boolean removed;
            synchronized (getResources(NativeResourceCollector.this))
            {
                removed = getResources(NativeResourceCollector.this).remove(this);
            }
            // Only the caller that actually removed this reference resets the resource, so the
            // collector thread and shutdown never reset the same one twice.
            if (removed)
            {
                if (resettable != null)
                {
                    resettable.reset();
                }
            }
        }
    }
}
