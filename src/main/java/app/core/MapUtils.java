/*
 * Lookups that return the mapped value when containsKey reports the key, and otherwise null or a
 * default given by the caller, for SortedArrayMap, StringKeyedMap and java.util.Map. For a
 * java.util.Map, a key mapped to null returns null, not the default.
 */
package app.core;

import java.util.Map;

public final class MapUtils {
    public static <TKey, TValue> TValue getOrNull(SortedArrayMap<TKey, TValue> map, TKey key) {
        if (map.containsKey(key)) {
            return map.get2(key);
        }
        return null;
    }

    public static <TValue, TKey> TValue getOrDefault(SortedArrayMap<TKey, TValue> map, TKey key, TValue defaultValue) {
        if (map.containsKey(key)) {
            return map.get2(key);
        }
        return defaultValue;
    }

    public static <TValue> TValue getOrNullByName(StringKeyedMap<TValue> map, String strName) {
        if (map.containsKey(strName)) {
            return (TValue) map.get2(strName);
        }
        return null;
    }

    public static <TValue> TValue getOrDefaultByName(StringKeyedMap<TValue> map, String strName, TValue defaultValue) {
        if (map.containsKey(strName)) {
            return (TValue) map.get2(strName);
        }
        return defaultValue;
    }

    public static <TKey, TValue> TValue mapGetOrNull(Map<TKey, TValue> map, TKey key) {
        if (map.containsKey(key)) {
            return map.get(key);
        }
        return null;
    }

    /**
     * Type parameters are declared value first here and in getOrDefault, unlike the null-returning
     * variants, which matters when type arguments are written out.
     */
    public static <TValue, TKey> TValue mapGetOrDefault(Map<TKey, TValue> map, TKey key, TValue defaultValue) {
        if (map.containsKey(key)) {
            return map.get(key);
        }
        return defaultValue;
    }
}
