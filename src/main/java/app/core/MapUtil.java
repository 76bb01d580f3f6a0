package app.core;

import java.util.Map;

/**
 * Dictionary-style operations on maps: add refuses a key that is already there, and the lookups
 * report whether the key was found.
 */
public final class MapUtil
{
    private MapUtil()
    {
    }

    /** When the map holds key, puts its value into holder and returns true; otherwise false. */
    public static <K> boolean applyIntIfPresent(Map<K, Integer> map, K key, app.layout2.Cursor2 holder)
    {
        Integer value = map.get(key);
        if (value == null) {
            return false;
        }
        holder.set(value);
        return true;
    }

    /** When the map holds key, puts its value into holder and returns true; otherwise false. */
    public static <K> boolean applyBooleanIfPresent(Map<K, Boolean> map, K key, app.layout2.BoolRef holder)
    {
        Boolean value = map.get(key);
        if (value == null) {
            return false;
        }
        holder.set(value);
        return true;
    }

    /** The value of key, or null when the map has none. */
    public static <K, V> V getOrNull(Map<K, V> map, K key)
    {
        return map.get(key);
    }

    /**
     * Puts value under key.
     *
     * @throws IllegalArgumentException when the map already holds key
     */
    public static <K, V> void add(Map<K, V> map, K key, V value)
    {
        if (map.containsKey(key)) {
            throw new IllegalArgumentException("An item with the same key has already been added.");
        }
        map.put(key, value);
    }

    /** Removes key and tells whether it was there. */
    public static <K, V> boolean remove(Map<K, V> map, K key)
    {
        if (!map.containsKey(key)) {
            return false;
        }
        map.remove(key);
        return true;
    }

    /**
     * Puts the value under key into holder and returns true; when key is absent, puts null and
     * returns false.
     */
    public static <K, V> boolean applyIfPresent(Map<K, V> map, K key, ArrayAccessor<V> holder)
    {
        if (map.containsKey(key)) {
            holder.set(map.get(key));
            return true;
        }
        holder.set(null);
        return false;
    }

    /** Same as {@link #applyIfPresent(Map, Object, ArrayAccessor)}. */
    public static <K, V> boolean tryGetValue(Map<K, V> map, K key, ArrayAccessor<V> holder)
    {
        return applyIfPresent(map, key, holder);
    }

    /** The value stored under name, or null when there is none. */
    public static <V> V getOrNullByName(StringKeyedMap<V> map, String name)
    {
        return (V) map.get2(name);
    }
}
