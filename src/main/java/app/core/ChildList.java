package app.core;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * A map from string keys to values that keeps the order entries were added in. With ignoreCase,
 * keys that differ only in case are the same key; the key first put is the one kept.
 */
public final class ChildList<V> {
    private final LinkedHashMap<String, V> map;
    private final LinkedHashMap<String, String> folded;
    private final boolean ignoreCase;

    public ChildList() {
        this(false);
    }

    public ChildList(boolean ignoreCase) {
        this(16, ignoreCase);
    }

    public ChildList(int capacity, boolean ignoreCase) {
        this.map = new LinkedHashMap<>(Math.max(capacity, 1));
        this.folded = ignoreCase ? new LinkedHashMap<>() : null;
        this.ignoreCase = ignoreCase;
    }

    /** The key as stored, or key itself when none like it is stored. */
    private String storedKey(String key) {
        if (!ignoreCase || key == null) {
            return key;
        }
        String stored = folded.get(key.toLowerCase(Locale.ROOT));
        return stored != null ? stored : key;
    }

    /** Puts value under key, replacing a value stored under the same key. */
    public void put(String key, V value) {
        String stored = storedKey(key);
        if (ignoreCase && key != null) {
            folded.putIfAbsent(key.toLowerCase(Locale.ROOT), stored);
        }
        map.put(stored, value);
    }

    /** Puts value under a new key; a key already present throws IllegalArgumentException. */
    public void add(String key, V value) {
        if (containsKey(key)) {
            throw new IllegalArgumentException("An item with the same key has already been added: " + key);
        }
        put(key, value);
    }

    /** Same as {@link #put(String, Object)}. */
    public void set(String key, V value) {
        put(key, value);
    }

    /** The value under key; a missing key throws java.util.NoSuchElementException. */
    public V requireKey(String key) {
        if (!containsKey(key)) {
            throw new java.util.NoSuchElementException("The given key was not present: " + key);
        }
        return get(key);
    }

    /** The value under key, or null. */
    public V get(String key) {
        return map.get(storedKey(key));
    }

    public boolean containsKey(String key) {
        return map.containsKey(storedKey(key));
    }

    /** True when some key maps to value. */
    public boolean isUsed(V value) {
        return map.containsValue(value);
    }

    public int size() {
        return map.size();
    }

    /** Same as {@link #get(String)}. */
    public V findByName(String key) {
        return get(key);
    }

    /** Same as {@link #get(String)}. */
    public V lookup(String key) {
        return get(key);
    }

    /** Same as {@link #containsKey(String)}. */
    public boolean contains(String key) {
        return containsKey(key);
    }

    /** The keys (a live view). */
    public java.util.Set<String> keySet() {
        return map.keySet();
    }

    /** Removes every entry. */
    public void clear() {
        map.clear();
        if (folded != null) {
            folded.clear();
        }
    }

    /** Removes the value under key; returns it, or null when there was none. */
    public V remove(String key) {
        String stored = storedKey(key);
        if (ignoreCase && key != null) {
            folded.remove(key.toLowerCase(Locale.ROOT));
        }
        return map.remove(stored);
    }

    /** The values in the order their keys were added. */
    public Collection<V> values() {
        return map.values();
    }

    /** The keys in the order they were added, as a live view. */
    public java.util.Set<String> getItems() {
        return map.keySet();
    }

    /** The keys in the order they were added. */
    public KeyIterator keys() {
        return new KeyIterator(map.keySet().iterator());
    }

    /** Walks the keys of a ChildList. */
    public static final class KeyIterator implements Iterator<String> {
        private final Iterator<String> inner;

        KeyIterator(Iterator<String> inner) {
            this.inner = inner;
        }

        @Override
        public boolean hasNext() {
            return inner.hasNext();
        }

        @Override
        public String next() {
            return inner.next();
        }
    }
}
