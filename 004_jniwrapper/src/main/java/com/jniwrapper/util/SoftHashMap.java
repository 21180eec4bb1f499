package com.jniwrapper.util;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * A hash table that keeps its values through soft references
 * and like other hash tables permits using <code>null</code> keys.
 */
public final class SoftHashMap extends HashMap
{
    /**
     * Overrides <code>Map.put(Object, Object)<code> function to make it accepts
     * <code>value</code> as soft reference.
     *
     * This method may return <code>null</code> if the previous value has been garbage collected,
     * or there was no previous value associated with given key.
     *
     * @param key   key of value
     * @param value value to associate with given key
     * @return value previously associated with given key
     */
    public Object put(Object key, Object value)
    {
        SoftReference prev;

        // A null value is stored bare, so get returns null for it just as for a missing key.
        if (value != null)
        {
            SoftReference sr = new SoftReference(value);

            // Only put and get take this lock; the other inherited HashMap methods do not.
            synchronized (this)
            {
                prev = (SoftReference) super.put(key, sr);
            }
        }
        else
        {
            synchronized (this)
            {
                prev = (SoftReference) super.put(key, null);
            }
        }

        if (prev != null)
        {
            // The previous value may already have been collected, which gives null.
            return prev.get();
        }
        else
        {
            return null;
        }
    }

    /**
     * Overrides <code>Map.get(Object)<code> function to handle soft references
     *
     * This method may return <code>null</code> if value has been garbage collected;
     * such an entry is removed.
     *
     * @param key key of value
     * @return value associated with given key
     */
    public Object get(Object key)
    {
        synchronized (this)
        {
            SoftReference sr = (SoftReference) super.get(key);

            Object res = null;
            if (sr != null)
            {
                res = sr.get();
                if (res == null)
                {
                    // A collected value's key is dropped only when it is read, so containsKey and
                    // size still count such keys until then.
                    remove(key);
                }
            }

            return res;
        }
    }
}
