/*
 * Every operation goes to a TreeMap, so keys stay sorted by compareTo and a null key throws on put
 * or get. entrySet() builds a new view on each call, and MapEntryIterator reads the entries field
 * directly.
 */
package app.data;

import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

// A map sorted by key whose entry set is a MapEntrySet.
class SmallMap<K extends Comparable<K>, V> extends AbstractMap<K, V> {
    final TreeMap<K, V> entries = new TreeMap<>();

    @Override
    public V put(K key, V value) {
        return entries.put(key, value);
    }

    @Override
    public V get(Object key) {
        return entries.get(key);
    }

    @Override
    public V remove(Object key) {
        return entries.remove(key);
    }

    @Override
    public void clear() {
        entries.clear();
    }

    @Override
    public int size() {
        return entries.size();
    }

    @Override
    @SuppressWarnings("unchecked")
    public Set<Map.Entry<K, V>> entrySet() {
        return new MapEntrySet(this);
    }
}
