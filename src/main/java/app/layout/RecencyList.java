package app.layout;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * A bounded most-recently-used list of keys. track adds a key as the most recent one and, once
 * the list holds more than its capacity, drops the least recently used key and returns it, so the
 * owner can drop its own entry for that key too (RenderContext keeps its named states in step with
 * its pool this way). touch marks a key that is in the list as just used.
 */
final class RecencyList {

    private final int capacity;

    /** The keys in access order: least recently used first. */
    private final LinkedHashMap<Object, Boolean> keys = new LinkedHashMap<>(16, 0.75f, true);

    RecencyList(int capacity) {
        this.capacity = Math.max(1, capacity);
    }

    /**
     * Adds key as the most recently used one (a key already there is only moved). Returns the key
     * dropped to keep the list within its capacity, or null.
     */
    Object track(Object key) {
        if (keys.containsKey(key)) {
            keys.get(key);
            return null;
        }
        keys.put(key, Boolean.TRUE);
        if (keys.size() > capacity) {
            Iterator<Object> it = keys.keySet().iterator();
            Object eldest = it.next();
            it.remove();
            return eldest;
        }
        return null;
    }

    /** Marks key as just used; a key not in the list is ignored. */
    void touch(Object key) {
        keys.get(key);
    }

    /** Empties the list for reuse. */
    void reset() {
        keys.clear();
    }

    /** Empties the list when its owner drops it. */
    void clear() {
        keys.clear();
    }
}
