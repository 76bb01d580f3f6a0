/*
 * Maps int keys to int values by separate chaining, held in parallel arrays. buckets holds the
 * first entry index of each chain, next links the entries of a chain, and hashes, keys and values
 * hold each entry's data. Entries fill slots 0..count-1 in order. remove unlinks a slot, marks its
 * hash -1 and pushes it on a free list threaded through next, and insert reuses that list before
 * appending. Arrays are allocated on first insert and rebuilt by resize when every slot is in use.
 * Inserts, removals and clears of a non-empty map bump modCount, which Enumerator checks on each
 * moveNext.
 */
package app.core;

public final class IntIntHashMap {

    /**
     * Bucket heads: buckets[h % length] is the index of the first entry in that chain, or -1 when
     * the chain is empty.
     */
    private int[] buckets;
    private int[] next;
    /**
     * Masked hash code per slot. -1 marks a slot on the free list, which a live entry never has
     * because hash codes are masked to non-negative.
     */
    private int[] hashes;
    /**
     * Number of slots ever used, live plus free; size() subtracts freeCount from it.
     */
    private int count;
    private int[] keys;
    private int[] values;
    private int freeCount;
    /**
     * Index of the most recently freed slot, or -1; further free slots follow through next.
     */
    private int freeHead;
    private int modCount;

    /**
     * Returned by get for an absent key. It is set to Integer.MIN_VALUE below, so a stored
     * Integer.MIN_VALUE can only be told apart from a missing key with containsKey.
     */
    private static int missingValue;
    public static boolean isMissing(int value) {
        return valuesEqual(value, missingValue);
    }

    static
	{
		missingValue = Integer.MIN_VALUE;
	}

    /**
     * Written into freed key and value slots; never assigned, so they hold 0.
     */
    private int clearKey;
    private int clearValue;

    public IntIntHashMap() {
        this(0);
    }

    /**
     * Zero leaves every array null until the first insert allocates them.
     */
    public IntIntHashMap(int capacity) {
        Preconditions.requireNonNegative(capacity, "capacity");

        if (capacity > 0) {
            allocate(capacity);
        }
    }

    /**
     * All five arrays share the length from MathUtil.primeSize, and that length is the modulus for
     * bucket indices.
     */
    private void allocate(int capacity) {
        int size = MathUtil.primeSize(capacity);
        buckets = new int[size];

        fillEmpty(buckets);

        hashes = new int[size];
        next = new int[size];
        keys = new int[size];
        values = new int[size];
        freeHead = -1;
    }

    public final void add(int key, int value) {
        insert(key, value, true);
    }

    /**
     * Only the first count slots were ever used, so only they are cleared. An empty map returns
     * early without bumping modCount.
     */
    public final void clear() {
        if (count == 0)
            return;

        fillEmpty(buckets);
        ArrayUtil.clearInts(hashes, 0, count);
        ArrayUtil.clearInts(next, 0, count);
        ArrayUtil.clearInts(keys, 0, count);

        ArrayUtil.clearInts(values, 0, count);

        freeHead = -1;
        count = 0;
        freeCount = 0;
        modCount += 1;
    }

    public final boolean containsKey(int key) {
        return findIndex(key) >= 0;
    }

    /**
     * Linear scan over the used slots, skipping free ones, whose hash is -1.
     */
    public final boolean containsValue(int value) {
        for (int i = 0; i < count; ++i) {
            if (hashes[i] >= 0 && valuesEqual(values[i], value))
                return true;
        }

        return false;
    }

    private int findIndex(int key) {
        if (buckets != null) {
            // Masking with 0x7FFFFFFF clears the sign bit so the modulus gives a valid bucket;
            // e.g. key -5 gives 2147483643.
            int hashCode = 2147483647 & key;

            for (int i = buckets[hashCode % buckets.length]; i >= 0; i = next[i]) {
                if (hashes[i] == hashCode && keysEqual(keys[i], key))
                    return i;
            }
        }

        return -1;
    }

    private static boolean keysEqual(int a, int b) {
        return a == b;
    }

    public final int get(int key) {
        int index = findIndex(key);

        return index >= 0 ? values[index] : missingValue;
    }

    /**
     * With add true an existing key throws; with add false (put) its value is overwritten. A new
     * key takes the free-list head if there is one, else appends at count, growing first when
     * count reaches the array length. It is pushed to the front of its chain.
     */
    private void insert(int key, int value, boolean add) {
        if (buckets == null)
            allocate(0);

        int hashCode = 2147483647 & key;
        int i = buckets[hashCode % buckets.length];

        while (true) {
            if (i < 0) {
                // key not present: take a free slot or append a new one
                int index;
                if (freeCount > 0) {
                    index = freeHead;
                    freeHead = next[index];
                    --freeCount;
                } else {
                    if (count == hashes.length) {
                        resize();
                    }

                    index = count;
                    ++count;
                }

                // The bucket is computed after any resize, since the table length may have
                // changed.
                int[] table = buckets;
                int arrIndex = hashCode % table.length;

                hashes[index] = hashCode;
                next[index] = table[arrIndex];
                keys[index] = key;
                values[index] = value;
                table[arrIndex] = index;
                break;
            }

            if (hashes[i] != hashCode || !keysEqual(keys[i], key)) {
                i = next[i];
                continue;
            }

            // The throw comes before modCount is bumped, so a failed add leaves enumerators
            // usable.
            if (add)
                throw new IllegalStateException("A value with the specified key has already been added.");

            values[i] = value;
            break;
        }

        ++modCount;
    }

    private static boolean valuesEqual(int a, int b) {
        return a == b;
    }

    private static void fillEmpty(int[] items) {
        int size = items.length;

        for (int i = 0; i < size; ++i) {
            items[i] = -1;
        }

    }

    public final void put(int key, int value) {
        insert(key, value, false);
    }

    /**
     * Tracks the previous entry so the match can be unlinked either from the bucket head or from
     * its predecessor.
     */
    public final boolean remove(int key) {
        if (buckets != null) {
            int hashCode = 2147483647 & key;
            int bucket_index = hashCode % buckets.length;
            int last_index = -1;
            int entry_index = buckets[bucket_index];

            while (entry_index >= 0) {
                if (hashes[entry_index] == hashCode && keysEqual(keys[entry_index], key)) {
                    if (last_index < 0)
                        buckets[bucket_index] = next[entry_index];
                    else
                        next[last_index] = next[entry_index];

                    // the freed slot joins the free list
                    hashes[entry_index] = -1;
                    next[entry_index] = freeHead;
                    keys[entry_index] = clearKey;
                    values[entry_index] = clearValue;
                    freeHead = entry_index;
                    ++freeCount;
                    ++modCount;
                    return true;
                }

                last_index = entry_index;
                entry_index = next[entry_index];
            }
        }

        return false;
    }

    private void resize() {
        // Reached only from insert when the free list is empty, so all count slots are live and
        // are copied unchanged into arrays sized by primeSize(count * 2).
        int size = MathUtil.primeSize(count * 2);
        int[] items = new int[size];
        fillEmpty(items);
        int[] table_hash_codes = new int[size];
        ArrayUtil.arrayCopyConverting(hashes, 0, table_hash_codes, 0, count);

        int[] table_next = new int[size];
        int[] old_keys = keys;
        keys = new int[size];
        ArrayUtil.arrayCopyConverting(old_keys, 0, keys, 0, count);

        int[] old_values = values;
        values = new int[size];
        ArrayUtil.arrayCopyConverting(old_values, 0, values, 0, count);

        // Chains are rebuilt from scratch because each entry's bucket depends on the new length;
        // slot indices stay the same.
        for (int i = 0; i < count; ++i) {
            int table_index = table_hash_codes[i] % size;
            table_next[i] = items[table_index];
            items[table_index] = i;
        }

        buckets = items;
        hashes = table_hash_codes;
        next = table_next;
    }

    public final int size() {
        return count - freeCount;
    }

    public final Enumerator enumerator() {
        return new Enumerator(this);
    }

    /** Same as {@link #enumerator()}. */
    public final Enumerator getEnumerator() {
        return enumerator();
    }

    /**
     * Walks slots in index order, so a reused free slot appears at its old position rather than
     * last.
     */
    public static final class Enumerator {

        private IntIntHashMap map;
        private int expectedModCount;
        private int index;

        Enumerator(IntIntHashMap dictionary) {
            map = dictionary;
            expectedModCount = dictionary.modCount;
            index = -1;
        }

        private void checkStarted() {
            if (index == -1)
                throw new IllegalStateException("An enumeration should be started before accessing current key or value.");
        }

        private void checkModCount() {
            if (expectedModCount != map.modCount)
                throw new IllegalStateException("The dictionary has been changed, the enumeration can not proceed.");
        }

        /**
         * Skips free slots. At the end it resets index to -1, so getKey and getValue throw, and
         * another moveNext starts over from slot 0.
         */
        public final boolean moveNext() {
            checkModCount();

            do {
                ++index;
                if (index >= map.count) {
                    index = -1;
                    return false;
                }
            } while (map.hashes[index] < 0);

            return true;
        }

        /**
         * getValue and getKey check only that a walk has started, not modCount.
         */
        public final int getValue() {
            checkStarted();
            return map.values[index];
        }

        public final int getKey() {
            checkStarted();
            return map.keys[index];
        }

    }

}
