/*
 * Wraps a java.util.HashMap behind a few delegating methods. Only containsKey and get treat NInt
 * keys specially. put, size, clear, entrySet and values pass straight to the backing map, and the
 * two collection views are HashMap's live views.
 */
package de.quanefen.muckefuk.struct;

import de.quanefen.muckefuk.parser.NInt;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/** Thin wrapper around HashMap. NInt keys are looked up by comparing every stored key with equals() instead of by hash. */

public class Hashmap<K, V> {
    /**
     * Starts with a requested capacity of zero; HashMap sizes its table on the first put.
     */
    private HashMap<K, V> map = new HashMap<>(0);

    public void clear() {
        this.map.clear();
    }

    public boolean containsKey(K key) {
        if(key instanceof NInt) {
            for (K k : this.map.keySet()) {
                if(k.equals(key)) {
                    return true;
                }
            }
            return false;
        }
        return this.map.containsKey(key);
    }

    public Set<Map.Entry<K,V>> entrySet() {
        return this.map.entrySet();
    }

    public V get(K key) {
        if(key instanceof NInt) {
            for (Map.Entry<K, V> e : this.map.entrySet()) {
                if(e.getKey().equals(key)) {
                    return e.getValue();
                }
            }
            // Reached only when no stored key equals the NInt key. With assertions enabled this
            // throws AssertionError; otherwise the caller gets null.
            assert false;
            return null;
        }
        return this.map.get(key);
    }

    public V put(K key, V value) {
        return this.map.put(key, value);
    }

    public int size() {
        return this.map.size();
    }

    public Collection<V> values() {
        return this.map.values();
    }
}
