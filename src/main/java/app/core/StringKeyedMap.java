package app.core;

import java.util.Comparator;
import java.util.Map;

/**
 * Keys are cast to String on read, so getKeyAt throws ClassCastException for a non-String key.
 */
public final class StringKeyedMap<TValue>
    extends SortedArrayMap {

    public StringKeyedMap() {
        this(true);
    }

    public StringKeyedMap(final Comparator comparator) {
        super(comparator);
    }

    /**
     * true selects AltStringComparator and false selects StringComparator; the no-arg constructor
     * passes true.
     */
    public StringKeyedMap(final boolean insertByLen) {
        super(
            insertByLen ?
                AltStringComparator.INSTANCE :
                StringComparator.INSTANCE
        );
    }

    /**
     * Adds each entry of item through add3, in item's iteration order.
     */
    public final void putAll(
        final StringKeyedMap<TValue> item
    ) {
        for (final var entry : item) {
            add3(
                ((Map.Entry) entry).getKey(),
                ((Map.Entry<Object, TValue>) entry).getValue()
            );
        }
    }

    @Override
    public final Object keyAt(final int index) {
        return getKeyAt(index);
    }

    @Override
    public final TValue valueAt(final int index) {
        return (TValue) super.valueAt(index);
    }

    /** The values in key order, as a new list. */
    public final java.util.ArrayList<TValue> values() {
        return (java.util.ArrayList<TValue>) valueList();
    }

    /** The value of key, or null. */
    public final TValue get(final String key) {
        return (TValue) get2(key);
    }

    /** Same as add3: adds a new entry. */
    public final void add(final String key, final TValue value) {
        add3(key, value);
    }

    /** Sets the value of key, adding the key when it is new. */
    public final void replace(final String key, final TValue value) {
        put(key, value);
    }

    /** Same as {@link #valueAt(int)}. */
    public final TValue getValueAt(final int index) {
        return valueAt(index);
    }

    public final String getKeyAt(final int index) {
        return (String) super.keyAt(index);
    }

    /**
     * A present key always returns get2's result, even when that is null; defaultValue is used
     * only for absent keys.
     */
    public final TValue valueOrDefault(
        final String key,
        final TValue defaultValue
    ) {
        if (containsKey(key)) {
            return (TValue) get2(key);
        }
        return defaultValue;
    }
}
