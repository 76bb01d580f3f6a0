package app.core;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A sorted list of distinct strings (ordinal order). indexOf gives the position of a string, or
 * the complement of the position where it would be inserted, as a binary search does.
 */
public final class StringIndexSet {
    private final ArrayList<String> items = new ArrayList<String>();

    public StringIndexSet() {
    }

    /**
     * The index of the value, or ~insertionPoint when it is not in the set.
     */
    public int indexOf(String value) {
        return Collections.binarySearch(this.items, value);
    }

    /**
     * Inserts the value at the index; the caller keeps the order (use the complement of a negative
     * {@link #indexOf(String)}).
     */
    public void insertAt(int index, String value) {
        this.items.add(index, value);
    }

    public int size() {
        return this.items.size();
    }
}
