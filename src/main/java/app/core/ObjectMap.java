/*
 * Maps ByteArrayKey keys to values by key content, using a chained hash table that is built on the
 * first insert. Entry i lives at index i of the parallel arrays and of the value list; buckets
 * point at chain heads, and next links each entry to the following one. put replaces an existing
 * value, add fails on a key already present, and the table grows once every slot up to count is
 * used.
 */
package app.core;

import java.util.ArrayList;

public final class ObjectMap<TValue> {
    // Hash table with chained buckets; entries live in parallel arrays.
    private int[] buckets;
    /**
     * hashes[i] caches entry i's non-negative hash, so lookups compare it before the content
     * check.
     */
    private int[] hashes;
    /**
     * Index of the next entry in the same bucket chain or free chain, or -1 at the end.
     */
    private int[] next;
    private ByteArrayKey[] keys;
    private ArrayList<TValue> values;
    /**
     * Number of slots handed out so far; a new entry takes index count unless a freed slot is
     * available.
     */
    private int count;
    /**
     * Incremented on every insert, including one that only replaces a value.
     */
    private int modCount;
    /**
     * Head of the chain of freed slots, linked through next, or -1 when empty; freeCount is that
     * chain's length.
     */
    private int freeHead;
    private int freeCount;

    public ObjectMap() {
        this((byte) 0);
    }

    /**
     * Only checks a capacity of 0; buckets stay null until the first insert calls initialize.
     */
    private ObjectMap(byte capacity) {
        Preconditions.requireNonNegative(0, "capacity");
    }

    private void initialize(int capacity) {
        // The capacity argument is not used, and the size comes from MathUtil.tableSize(0). The
        // value list is padded with nulls to the same size, so set(i) works for any slot.
        int size = MathUtil.tableSize(0);
        this.buckets = new int[size];
        fillEmpty(this.buckets);
        this.hashes = new int[size];
        this.next = new int[size];
        this.keys = new ByteArrayKey[size];
        this.values = new ArrayList<TValue>(size);
        for (int i = 0; i < size; i++) {
            Lists.addAndGetIndex(this.values, null);
        }
        this.freeHead = -1;
    }

    private void grow() {
        // The new size comes from tableSize of twice the count. Hashes and keys are copied for the
        // count entries in use, and the value list is padded with nulls up to the new size.
        int newSize = MathUtil.tableSize(this.count * 2);
        int[] newBuckets = new int[newSize];
        fillEmpty(newBuckets);
        int[] newHashes = new int[newSize];
        ArrayUtils.arrayCopyConverting(this.hashes, 0, newHashes, 0, this.count);
        int[] newNext = new int[newSize];
        int newLength = newSize;
        ByteArrayKey[] newKeys = new ByteArrayKey[newLength];
        ArrayUtils.arrayCopyConverting(this.keys, 0, newKeys, 0, this.count);
        this.keys = newKeys;
        for (int i = this.count; i < newSize; i++) {
            Lists.addAndGetIndex(this.values, null);
        }
        // Rebuild the bucket chains for the new table size.
        for (int i = 0; i < this.count; i++) {
            // Hashes are non-negative, so the remainder is a valid bucket; for example, hash 10 in
            // 7 buckets goes to bucket 3, at the front of that chain.
            int bucket = newHashes[i] % newSize;
            newNext[i] = newBuckets[bucket];
            newBuckets[bucket] = i;
        }
        this.buckets = newBuckets;
        this.hashes = newHashes;
        this.next = newNext;
    }

    private static void fillEmpty(int[] arr) {
        int length = arr.length;
        for (int i = 0; i < length; i++) {
            arr[i] = -1;
        }
    }

    private int indexOf(ByteArrayKey key) {
        int hash;
        int i;

        if (this.buckets != null) {
            // Masking with Integer.MAX_VALUE clears the sign bit, so a negative hashCode still
            // gives a non-negative bucket. A null table means nothing was inserted yet, so -1 is
            // returned.
            hash = key.hashCode() & Integer.MAX_VALUE;
            i = this.buckets[hash % this.buckets.length];
            while (i >= 0) {
                if (this.hashes[i] == hash) {
                    ByteArrayKey entryKey = this.keys[i];
                    if (ByteArrayKey.equalContent(entryKey, key)) {
                        return i;
                    }
                }
                i = this.next[i];
            }
        }
        return -1;
    }

    private void insert(ByteArrayKey key, TValue value, boolean add) {
        int hash;

        if (this.buckets == null) {
            initialize(0);
        }
        hash = key.hashCode() & Integer.MAX_VALUE;
        int i = this.buckets[hash % this.buckets.length];
        while (i >= 0) {
            if (this.hashes[i] == hash) {
                ByteArrayKey entryKey = this.keys[i];
                if (ByteArrayKey.equalContent(entryKey, key)) {
                    // With add, an existing key is an error; with put, only the value is replaced
                    // and no new slot is taken.
                    if (add) {
                        throw new IllegalStateException("A value with the specified key has already been added.");
                    }
                    this.values.set(i, value);
                    break;
                }
            }
            i = this.next[i];
        }
        // A negative i means the chain ended without a match, so a new entry is linked in at the
        // head of its bucket.
        if (i < 0) {
            // Reuse a freed slot if available, otherwise append.
            if (this.freeCount > 0) {
                i = this.freeHead;
                this.freeHead = this.next[i];
                this.freeCount--;
            } else {
                if (this.count == this.hashes.length) {
                    grow();
                }
                i = this.count;
                this.count++;
            }
            // The bucket is computed after any grow, so it uses the current table length.
            int j = hash % this.buckets.length;
            this.hashes[i] = hash;
            this.next[i] = this.buckets[j];
            this.keys[i] = key;
            this.values.set(i, value);
            this.buckets[j] = i;
        }
        this.modCount++;
    }

    public final TValue get(ByteArrayKey key) {
        int i = indexOf(key);
        if (i >= 0) {
            // A null result cannot tell a missing key from one stored with a null value.
            return this.values.get(i);
        }
        return null;
    }

    public final void put(ByteArrayKey key, TValue value) {
        insert(key, value, false);
    }

    public final void add(ByteArrayKey key, TValue value) {
        insert(key, value, true);
    }
}
