package at.billa.service.utils;

import java.util.Map;

/**
 * A map whose entries can also be read by their position in insertion order.
 */
public interface IndexedMap<K, V> extends Map<K, V> {

    Map.Entry<K, V> getEntry(int index);

    V getValue(int index);
}
