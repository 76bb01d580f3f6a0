package app.core;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.TreeMap;

/**
 * A map from names to values kept sorted by a comparator of the names; the comparator also
 * decides which names are the same key.
 */
public class OrderedMap<V> extends TreeMap<String, V> {

    /** ignoreCase makes names that differ only in case the same key. */
    public OrderedMap(boolean ignoreCase) {
        super(ignoreCase ? String.CASE_INSENSITIVE_ORDER : Comparator.<String>naturalOrder());
    }

    public OrderedMap(Comparator<String> comparator) {
        super(comparator);
    }

    /**
     * Adds a new entry.
     *
     * @throws IllegalArgumentException when the name is already a key
     */
    public final void add3(String name, V value) {
        if (containsKey(name)) {
            throw new IllegalArgumentException("An item with the same key has already been added: " + name);
        }
        put(name, value);
    }

    /** The names in order. */
    public final ArrayList<String> keyList() {
        return new ArrayList<>(keySet());
    }

    /** The values in the order of their names. */
    public final ArrayList<V> valueList() {
        return new ArrayList<>(values());
    }

    /** The name at index in order. */
    public Object getName(int index) {
        return keyList().get(index);
    }

    /** The value at index in order. */
    public Object getValueAt(int index) {
        return valueList().get(index);
    }
}
