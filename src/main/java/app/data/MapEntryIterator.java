package app.data;

import java.util.Iterator;
import java.util.Map;

// Walks the map's own entries, not its entrySet(), which is built on this iterator.
final class MapEntryIterator<K extends Comparable<K>, V> implements Iterator<Map.Entry<K, V>> {
    private final Iterator<Map.Entry<K, V>> entries;

    MapEntryIterator(SmallMap<K, V> map) {
        entries = map.entries.entrySet().iterator();
    }

    @Override
    public boolean hasNext() {
        return entries.hasNext();
    }

    @Override
    public Map.Entry<K, V> next() {
        return entries.next();
    }

    @Override
    public void remove() {
        entries.remove();
    }
}
