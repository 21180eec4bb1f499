/*
 * Frees native resources once the Java objects that own them become unreachable. register ties a
 * resource to its owner through a phantom reference, which stays in a shared synchronized set. A
 * daemon thread blocks on the reference queue and releases each resource as its reference is
 * enqueued. A shutdown hook clears the running flag, runs the shutdown tasks, and then releases
 * every reference still in the set. A single instance is created lazily through getInstance.
 */
package com.jniwrapper;

import com.teamdev.filewatch.Log;
import java.lang.ref.PhantomReference;
import java.lang.ref.ReferenceQueue;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 *
 * Ensures correct disposal of native resources.
 *
 * When source object is collected the resource referenced by this one is asked
 * to release allocated native resources, like allocated memory.
 *
 * All registered resources are cleaned up on VM shutdown.
 */
public class NativeResourceCollector
{
  private static final Log logger = Log.getLogger(NativeResourceCollector.class);
  private static NativeResourceCollector instance;
  private Set    references = Collections.synchronizedSet(new HashSet());
  private ReferenceQueue queue = new ReferenceQueue();
  private boolean running = false;
  private Thread collectorThread = null;
  private List shutdownTasks = Collections.synchronizedList(new LinkedList());

  private NativeResourceCollector()
  {
    // With a thread that exists but is not running, waits up to one second for it to end and then
    // starts a fresh one, instead of registering another shutdown hook.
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
        startThread();
      }

      return;
    }

    // Registered once per instance, the hook runs the shutdown tasks and releases everything still
    // registered.
    Runtime.getRuntime().addShutdownHook(new Thread("JNIWrapper.ShutdownHook") {
      private final NativeResourceCollector collector = NativeResourceCollector.this;
      public final void run()
      {
        NativeResourceCollector.shutdown(collector);
      }
    });

    startThread();
  }

  public final void register(Object referer, NativeReleasable resource)
  {
    if (resource == null)
    {
      throw new IllegalArgumentException("Native resource should not be null");
    }
    // The reference adds itself to the references set in its own constructor. Keeping it strongly
    // reachable there is what lets it be enqueued when the referer dies.
    new ResourceReference(referer, resource);
  }

  /**
   * Returns instance of this class.
   * @return instance of a {@link NativeResourceCollector}
   */
  public static synchronized NativeResourceCollector getInstance()
  {
    // Synchronized, so concurrent first calls still create only one instance.
    if (instance == null)
    {
      instance = new NativeResourceCollector();
    }
    return instance;
  }

  private void startThread()
  {
    collectorThread = new Thread() {
      private final NativeResourceCollector collector = NativeResourceCollector.this;

      public final void run()
      {
        // The outer loop restarts the drain after any Throwable is logged, so one failing release
        // does not stop the thread.
        while(isRunning(collector))
        {
          try
          {
            while(isRunning(collector))
            {
              ResourceReference res;
              // remove() blocks until a reference is enqueued, so the thread sees a cleared
              // running flag only after its next dequeue.
              res = (ResourceReference) getQueue(collector).remove();
              if (res != null)
              {
                res.release();
              }
            }
          }
          catch (Throwable e)
          {
            getLogger().logError("", e);
          }
        }
      }
    };

    // As a daemon, the thread does not keep the VM alive.
    collectorThread.setDaemon(true);
    collectorThread.setName(this.getClass().getName());

    // Set before start(), so the thread's first loop check already sees true.
    running = true;
    collectorThread.start();
  }

  static void shutdown(NativeResourceCollector collector)
  {
    NativeResourceCollector self = collector;
    NativeResourceCollector copy = collector;
    // Cleared first, so the collector thread stops after its current item instead of racing the
    // release loop below.
    copy.running = false;
    NativeResourceCollector owner = self;

    for(Iterator it = owner.shutdownTasks.iterator(); it.hasNext();)
    {
      Runnable task = (Runnable)it.next();
      try
      {
        task.run();
      }
      catch (Exception e)
      {
        logger.logError("", e);
      }
    }

    // Snapshotting under the lock matters because release() removes entries from the live set,
    // which would otherwise change while being iterated.
    HashSet iterable;
    synchronized (owner.references)
    {
      iterable = new HashSet(owner.references);
    }

    for (Iterator it = iterable.iterator(); it.hasNext();)
    {
      ResourceReference resource = (ResourceReference)it.next();
      try
      {
        resource.release();
      }
      catch (Throwable t)
      {
        logger.logError("", t);
      }
    }
    synchronized (owner.references)
    {
      owner.references.clear();
    }
  }

  static ReferenceQueue getQueue(NativeResourceCollector collector)
  {
    return collector.queue;
  }

  static boolean isRunning(NativeResourceCollector collector)
  {
    return collector.running;
  }

  static Log getLogger()
  {
    return logger;
  }

  static Set getReferences(NativeResourceCollector collector)
  {
    return collector.references;
  }

  private final class ResourceReference extends PhantomReference
  {
    private NativeReleasable resource;
    private final NativeResourceCollector owner = NativeResourceCollector.this;

    public ResourceReference(Object referer, NativeReleasable resource)
    {
      // Enqueued on this collector's queue, which the drain thread is waiting on.
      super(referer, getQueue(NativeResourceCollector.this));
      this.resource = resource;
      synchronized (getReferences(NativeResourceCollector.this))
      {
        getReferences(NativeResourceCollector.this).add(this);
      }
    }

    public final void release()
    {
      // Only the caller that actually removes this reference from the set goes on to release, so a
      // resource reached by both the drain thread and shutdown is released once.
      boolean removeCompleted = false;
      synchronized (getReferences(owner))
      {
        removeCompleted = getReferences(owner).remove(this);
      }

      if (removeCompleted)
        if(resource != null)
        {
          resource.release();
        }
    }
  }

}
