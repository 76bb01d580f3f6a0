package app.core;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LruCache<K, V> {
    final LruMap<K, V> cache;

    static final class LruMap<K, V> extends LinkedHashMap<K, V> {
        final int maxSize;

        public LruMap(int maxSize) {
            // Access order (true) moves an entry to the end on get, so the eldest entry is the
            // least recently used.
            super(maxSize, 0.8f, true);
            this.maxSize = maxSize;
        }

        @Override
        public final boolean removeEldestEntry(Map.Entry<K, V> entry) {
            // Eviction happens once size exceeds maxSize, so after a put the map holds at most
            // maxSize entries.
            return size() > this.maxSize;
        }
    }

    public LruCache(int maxSize) {
        this.cache = new LruMap<>(maxSize);
    }

    public final V get(K key) {
        return this.cache.get(key);
    }

    public final void put(K key, V value) {
        this.cache.put(key, value);
    }
}
