package app.core;

/**
 * An array of strings (names or tags) which supports fast lookup through a hash table of indices.
 * The array does not allow <c>null</c> or duplicate strings.
 */
public final class TagList {

    /**
     * This is set to true in the static initializer, so the assertion branches never throw. A null
     * key instead fails at hashCode().
     */
    private static final boolean $assertionsDisabled;

    private final String[] keys;
    private final Entry[] buckets;

    /**
     * Size mask: {@code buckets.length - 1}.
     */
    private final int mask;

    /**
     * Constructs the array with the specified strings.
     *
     * @param names The array of strings to contain.
     */
    public TagList(String... names) {
        keys = names;
        // The table has over twice as many slots as keys, so every probe loop reaches an empty
        // slot.
        final int size = tableSize(names.length);
        buckets = new Entry[size];
        mask = size - 1;

        for (int t = 0; t < keys.length; ++t) {
            String key = keys[t];

            if (!$assertionsDisabled && !(key != null)) {
                throw new AssertionError(
                        "The map doesn't accept null keys."
                );
            }
            int hash = hash(keys[t].hashCode());
            // Linear probing: ++hash moves to the next slot, and the mask wraps it to the start of
            // the table.
            while (null != buckets[hash & mask]) {
                if (buckets[hash & mask].key.equals(key)) {
                    throw new IllegalArgumentException("duplicate key: " + key);
                }
                ++hash;
            }

            buckets[hash & mask] = new Entry(key, t);
        }
    }

    /*
     * Returns the appropriate size for the internal array of Entry objects.
     */
    private static int tableSize(int n) {
        // The size is four times the highest one-bit of n, or 4 when n is 0. For example, n=5 gives
        // 16 and n=8 gives 32, always more than 2n. From 2^29 upward it is capped at 2^30.
        if (n < 1 << 29) { // (1 << 30) >> 1
            return Integer.highestOneBit(Math.max(n, 1)) << 2;
        }
        if (!$assertionsDisabled && !(n < 1 << 30)) {
            throw new AssertionError("collection too large");
        }

        return 1 << 30;
    }

    /*
     * Disperse the hash so that patterns in the lowest and highest bits are removed.
     */
    private static int hash(int h) {

        // Only the low bits select a slot through the mask, so the high bits are folded down into
        // them.
        h ^= (h >>> 20) ^ (h >>> 12);

        h = h ^ (h >>> 7) ^ (h >>> 4);

        return h;
    }

    /**
     * Checks whether the specified string is in the array.
     *
     * @param key The string to check.
     * @return <c>-1</c> if the string is not in the array; otherwise its index.
     */
    public final int indexOf(String key) {
        // Null is never stored, so it is reported as absent.
        if (null == key) {
            return -1;
        }

        int hash = hash(key.hashCode());
        // The search stops at the first empty slot. Keys are never removed, so a probe chain is
        // never broken.
        while (null != buckets[hash & mask]) {
            if (buckets[hash & mask].key.equals(key)) {
                return buckets[hash & mask].index;
            }
            ++hash;
        }

        return -1;
    }

    /**
     * Converts the array of strings to a string listing each string with its index, delimited by carriage return +
     * line feed ("\r\n").
     *
     * @return All strings in the array with their indices, delimited by <c>\r\n</c>.
     */
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder(keys.length * 16);
        sb.append('{');
        for (String key : keys) {
            sb.append(key);
            sb.append(" : ");
            // The index comes from the table, so it equals the key's position in keys.
            sb.append(indexOf(key));
            sb.append("\r\n");
        }
        sb.append('}');
        return sb.toString();
    }

    /**
     * Entry of the hash table.
     */
    static final class Entry {
        /**
         * This is always true, so the null check in the constructor never throws.
         */
        private static final boolean $assertionsDisabled;

        /**
         * The key value.
         */
        final String key;

        /**
         * The key's corresponding index value.
         */
        final int index;

        static {
            $assertionsDisabled = true;
        }

        /**
         * Constructs an Entry object for the key-index pair.
         *
         * @param key   The key.
         * @param index The corresponding index.
         */
        Entry(String key, int index) {

            if (!$assertionsDisabled && !(key != null)) {
                throw new AssertionError();
            }

            this.key = key;
            this.index = index;
        }
    }

    static
    {
        $assertionsDisabled = true;
    }
}
