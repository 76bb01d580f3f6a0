package app.layout2;

import app.core.SparseArray;

/**
 * The presentation settings of a diagram point (dgm:prSet): values kept under small integer keys
 * (0 the associated model id, 1 the presentation name, 2 the style label, and so on).
 */
final class SlotStore {
    private final SparseArray<Object> values = new SparseArray<Object>();

    /**
     * The value under the key, or null when none is set.
     */
    final Object get(int key) {
        return this.values.get(key);
    }

    /**
     * Stores the value under the key, replacing any earlier one.
     */
    final void set(int key, Object value) {
        this.values.put(key, value);
    }
}
