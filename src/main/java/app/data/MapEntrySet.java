/*
 * A Set view of a SmallMap's entries. Each operation goes to the map, so add, remove and clear
 * change the map itself, and size and iteration read it directly.
 */
package app.data;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;

class MapEntrySet extends AbstractSet {
    private final SmallMap map;

    MapEntrySet(SmallMap map) {
        this.map = map;
    }

    @Override
    public boolean add(Object o) {
        Map.Entry entry = (Map.Entry) o;
        // An entry whose key already maps to an equal value returns false. A key with a different
        // value is overwritten by put, and the call returns true.
        if (contains(entry)) {
            return false;
        } else {
            // Keys must be Comparable; any other key throws ClassCastException here.
            Comparable key = (Comparable) entry.getKey();
            Object value = entry.getValue();
            map.put(key,value);
            return true;
        }
    }

    @Override
    public void clear() {
        map.clear();
    }

    @Override
    public boolean contains(Object o) {
        Map.Entry entry = (Map.Entry) o;
        Object key = entry.getKey();
        Object value = map.get(key);
        Object entryValue = entry.getValue();
        // An entry is present when the map's value for its key is the same reference or equals the
        // entry's value.
        return value == entryValue || (value != null && value.equals(entryValue));
    }

    @Override
    public Iterator iterator() {
        return new MapEntryIterator(map);
    }

    @Override
    public boolean remove(Object o) {
        Map.Entry entry = (Map.Entry) o;
        if (contains(entry)) {
            map.remove(entry.getKey());
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int size() {
        return map.size();
    }
}
