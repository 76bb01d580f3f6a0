package app.core;

import java.util.Iterator;

/**
 * A set of strings backed by a {@link ChildList}.
 * Null is stored under a fixed placeholder key.
 */
public final class StringSet implements TypedCollection {

	/**
	 * Maps each normalized key to the original string. The value for the null element is null, so
	 * iteration yields null rather than the placeholder.
	 */
	private ChildList<String> backingSet;


    /**
     * Creates an empty set.
     */
    public StringSet() {
        backingSet = new ChildList<String>(false);
    }


    /**
     * Creates a new set with the specified initial capacity.
     *
     * @param size the initial capacity of the set
     */
    public StringSet(final int size) {
        backingSet = new ChildList<String>(size, false);
    }

    /**
     * Checks if the set contains the specified key.
     *
     * @param key the key to check
     * @return true if the set contains the key, false otherwise
     */
    private boolean containsKey(final String key) {
        String value = normalizeKey(key);
        return (backingSet.containsKey(value));
    }

    /**
     * Adds the specified key if it is not already present.
     * If the key already exists, the operation has no effect.
     *
     * @param key the key to add
     * @return true if the key was added, false if it was already present
     */
    private boolean addKey(final String key) {
        String value = normalizeKey(key);
        if (backingSet.containsKey(value)) {
            return false;
        }
        backingSet.put(value, key);
        return true;
    }

    private static String normalizeKey(final Object key) {
        // Null is stored under a fixed placeholder string. A real string equal to that placeholder
        // counts as the same element as null.
        return key == null ? "{62C5CE33-64E0-4EEC-9E16-1CA57A484BD2}" : (String) key;

    }

    @Override
    public final boolean add(final Object value) {
        // A non-String argument throws ClassCastException.
        return addKey((String) value);
    }

    @Override
    public final boolean contains(final Object value) {
        return containsKey((String) value);
    }

    @Override
    public final Iterator<String> iterator() {
        return backingSet.values().iterator();
    }
}
