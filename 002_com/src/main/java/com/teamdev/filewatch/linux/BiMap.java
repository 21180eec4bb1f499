/*
 * Keeps a key-to-value map and its reverse, so the key holding a value can be found. put updates
 * both maps, and replaceValue uses the reverse map to point that key at a new value.
 */
package com.teamdev.filewatch.linux;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * HashMap-like collection structure using two hash maps to implement a
 * key-value collection.
 *
 */
public final class BiMap<K, V> {

    private final Map<K, V> forward;
    private final Map<V, K> backward;

    public BiMap() {
        forward = new HashMap<K, V>();
        backward = new HashMap<V, K>();
    }

    public final V get(K key) {
        return forward.get(key);
    }

    /**
     * Returns the new value, not the one it replaced. The reverse entry for the old value is
     * dropped only while it still points at this key.
     */
    public final V put(K key, V value) {
        V old = forward.put(key, value);
        if (old != null) {
            backward.remove(old, key);
        }
        backward.put(value, key);
        return value;
    }

    public final Set<K> keySet() {
        return forward.keySet();
    }

    public final void replaceValue(V oldValue, V newValue) {
        K key = backward.get(oldValue);
        if (key != null) {
            put(key, newValue);
        }
    }

}
