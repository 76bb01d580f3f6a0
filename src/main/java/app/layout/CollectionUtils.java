package app.layout;

import java.util.HashMap;

/**
 * Small collections the layout code shares.
 */
final class CollectionUtils {

    private CollectionUtils() {
    }

    /**
     * Values stored under int positions (a palette's slots): put sets the value at a position, get
     * reads it (null for a position never set), size counts the positions set.
     */
    static final class IndexedList {
        private final HashMap<Integer, Object> values = new HashMap<Integer, Object>();

        void put(int index, Object value) {
            this.values.put(index, value);
        }

        Object get(int index) {
            return this.values.get(index);
        }

        int size() {
            return this.values.size();
        }
    }

    /**
     * Values kept in the order of their keys as a comparator sorts them (put replaces the value of
     * an equal key); values() lists them in that order.
     */
    static final class SortedEntries extends java.util.TreeMap<Object, Object> {
        SortedEntries(java.util.Comparator<Object> order) {
            super(order);
        }
    }

    /**
     * A walk over the entries of a map in the .NET enumerator manner: hasNext() steps onto the next
     * entry and reports whether there was one; getKey() and getValue() read the entry stepped onto.
     */
    static final class EntryIterator {
        private final java.util.Iterator<? extends java.util.Map.Entry<?, ?>> entries;
        private java.util.Map.Entry<?, ?> current;

        EntryIterator(java.util.Map<?, ?> map) {
            this.entries = map.entrySet().iterator();
        }

        boolean hasNext() {
            if (!this.entries.hasNext()) {
                this.current = null;
                return false;
            }
            this.current = this.entries.next();
            return true;
        }

        Object getKey() {
            return this.current.getKey();
        }

        Object getValue() {
            return this.current.getValue();
        }
    }

    /** A walk over the entries of map (see EntryIterator). */
    static EntryIterator entries(java.util.Map<?, ?> map) {
        return new EntryIterator(map);
    }
}
