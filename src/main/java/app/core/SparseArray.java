/*
 * Maps int keys to values with two parallel arrays kept in ascending key order, so lookups
 * binary-search the first count entries and inserts and removals shift the tail. A negative search
 * result is taken as the complement of the insertion point, which reaches insertAt through ~num.
 * Capacity doubles when full, starting from 16, and clear drops back to 16 empty slots.
 */
package app.core;

public class SparseArray<T> {
    private int[] keys;
    private Object[] values;
    private int count;
    /**
     * Never reassigned, so get returns null for a missing key and removeAt clears freed slots to
     * null.
     */
    private T defaultValue = null;

    public SparseArray() {
        keys = new int[16];
        values = new Object[16];
    }

    /**
     * A capacity of 0 is allowed; the first insert then grows both arrays to 16 through
     * ensureCapacity.
     */
    public SparseArray(int initialCapacity) {
        if (initialCapacity < 0) {
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: initialCapacity");
        }
        keys = new int[initialCapacity];
        values = new Object[initialCapacity];
    }

    private void ensureCapacity(int min) {
        // Doubles the current length, or uses 16 for empty arrays, but never goes below min; with
        // length 16 and min 17 the new capacity is 32.
        int num = keys.length == 0
                ? 16
                : keys.length * 2;

        setCapacity(num >= min
                ? num
                : min);
    }

    private void setCapacity(int value) {
        if (value == keys.length) {
            return;
        }
        if (value < count) {
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: value");
        }
        if (value > 0) {
            int[] newtab = new int[value];
            Object[] objArray = new Object[value];
            if (count > 0) {
                ArrayUtil.arrayCopyConverting(keys, 0, newtab, 0, count);
                ArrayUtil.arrayCopyConverting(values, 0, objArray, 0, count);
            }
            keys = newtab;
            values = objArray;
            return;
        }

        // Reached only when value is 0, count is 0 and the arrays are not already empty; it falls
        // back to 16 slots.
        keys = new int[16];
        values = new Object[16];
    }

    private void insertAt(int index, int key, T value) {
        if (count == keys.length) {
            ensureCapacity(count + 1);
        }
        // Entries from index onward move up one slot in both arrays so the key order stays
        // ascending; an append at index == count needs no move.
        if (index < count) {
            ArrayUtil.arrayCopyConverting(keys, index, keys, index + 1, count - index);
            ArrayUtil.arrayCopyConverting(values, index, values, index + 1, count - index);
        }
        keys[index] = key;
        values[index] = value;
        count++;
    }

    public final void add(int key, T value) {
        int num = ArrayOps.binarySearchInts(keys, 0, count, key);
        if (num >= 0) {
            throw new IllegalArgumentException("duplicate");
        }
        // For stored keys 10 and 30 and key 20, the search yields the complement of 1, so ~num is
        // 1 and 20 lands between them.
        insertAt(~num, key, value);
    }

    public final void clear() {
        count = 0;
        keys = new int[16];
        values = new Object[16];
    }

    public final T get(int key) {
        return getOrDefault(key, defaultValue);
    }

    public final int size() {
        return count;
    }

    public final int indexOfKey(int key) {
        int res = ArrayOps.binarySearchInts(keys, 0, count, key);
        if (res >= 0) {
            return res;
        }
        return -1;
    }

    public final void remove(int key) {
        int num = indexOfKey(key);
        if (num >= 0) {
            removeAt(num);
        }
    }

    public final void removeAt(int index) {

        if (index < 0 || index >= count) {
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: index");
        }

        count--;
        if (index < count) {
            ArrayUtil.arrayCopyConverting(keys, index + 1, keys, index, count - index);
            ArrayUtil.arrayCopyConverting(values, index + 1, values, index, count - index);
        }
        // After the tail moves down, the old last slot is cleared so no stale entry remains beyond
        // count.
        keys[count] = 0;
        values[count] = defaultValue;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        for (int i = 0; i < count; i++) {
            // Folds each key and each non-null value in key order with multiplier 397; null values
            // add nothing.
            hash = (hash * 397) ^ keys[i];
            if (values[i] != null) {
                hash = (hash * 397) ^ values[i].hashCode();
            }
        }
        return hash;
    }

    /**
     * Unlike add, an existing key has its value replaced instead of throwing.
     */
    public final void put(int key, T value) {
        int num = ArrayOps.binarySearchInts(keys, 0, count, key);
        if (num >= 0) {
            values[num] = value;
            return;
        }

        insertAt(~num, key, value);
    }

    public final int keyAt(int index) {
        if (index < 0 || index >= count) {
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: index");
        }
        return keys[index];
    }

    public final void appendKey(int key) {
        // Allowed only when empty or when the key exceeds the largest key, so the entry goes at
        // the end with a null value and no search is needed.
        if (!(count <= 0 || key > keys[count - 1])) {
            throw new IllegalStateException("Key value should be greater than max key value in list.");
        }
        insertAt(count, key, null);
    }

    public final boolean containsKey(int key) {
        return indexOfKey(key) >= 0;
    }

    public final T getOrDefault(int key, T defVal) {
        int num = indexOfKey(key);
        if (num >= 0) {
            return (T) values[num];
        }
        return defVal;
    }

    public final T valueAt(int index) {
        if (index < 0 || index >= count) {
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: index");
        }
        return (T) values[index];
    }
}
