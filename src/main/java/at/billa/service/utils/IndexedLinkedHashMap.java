/*
 * Adds positional lookups to LinkedHashMap by walking its entry iterator in insertion order;
 * getValue delegates to getEntry.
 */
package at.billa.service.utils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * LinkedHashMap with access by insertion position. An index outside 0..size()-1 throws
 * IndexOutOfBoundsException.
 */
public class IndexedLinkedHashMap<K, V> extends LinkedHashMap<K, V> implements IndexedMap<K, V> {

    @Override
    public Map.Entry<K, V> getEntry(int index) {
        // Checking first gives a clear message instead of a NoSuchElementException from the
        // iterator.
        if (index < 0 || index >= size()) {
            throw new IndexOutOfBoundsException("index " + index + ", size " + size());
        }
        // The walk always starts at the first entry, so it takes index steps. For index 3, it
        // skips three entries and returns the fourth.
        Iterator<Map.Entry<K, V>> iterator = entrySet().iterator();
        for (int i = 0; i < index; i++) {
            iterator.next();
        }
        return iterator.next();
    }

    @Override
    public V getValue(int index) {
        return getEntry(index).getValue();
    }
}
