/*
 * Maps ByteArrayKey keys to int values with a chained hash table kept in parallel arrays. Slot i
 * holds a key, its value and its hash, and chain[i] holds the next slot in the same bucket, while
 * buckets holds each bucket's first slot, or -1. Storage is created on the first put and grows
 * when every slot is taken, and get reports a missing key as Integer.MIN_VALUE.
 */
package app.core;

public final class ObjectIntMap {
    /**
     * Returned by get for a missing key, so a stored Integer.MIN_VALUE cannot be told apart from
     * an absent one.
     */
    private static int NO_VALUE = Integer.MIN_VALUE;

    private int[] buckets;
    private int[] hashes;
    private int[] chain;
    private app.core.ByteArrayKey[] keys;
    private int[] values;
    private int usedSlots;
    private int modCount;
    /**
     * Head of a list of reusable slots threaded through chain, with freeCount entries; insert
     * takes a slot from it before appending a new one.
     */
    private int freeSlot;
    private int freeCount;

    public ObjectIntMap() {
        this((byte) 0);
    }

    private ObjectIntMap(byte capacity) {
        super();
        Preconditions.requireNonNegative(capacity, "capacity");
    }

    private void initialize(int capacity) {
        // The table size comes from MathUtil.getPrime(0), and the capacity argument does not
        // affect it; bucket heads start at -1, meaning empty.
        int prime = MathUtil.getPrime(0);
        fill(buckets = new int[prime]);
        hashes = new int[prime];
        chain = new int[prime];
        keys = new app.core.ByteArrayKey[prime];
        values = new int[prime];
        freeSlot = -1;
    }

    private void resize() {
        // Runs only when no free slot is counted and usedSlots has reached the array length; the
        // new size comes from getPrime(usedSlots * 2).
        int prime = MathUtil.getPrime(usedSlots * 2);
        int[] newBuckets = new int[prime];
        fill(newBuckets);
        int[] newHashes = new int[prime];
        ArrayUtils.arrayCopyConverting(hashes, 0, newHashes, 0, usedSlots);
        int[] newChain = new int[prime];
        app.core.ByteArrayKey[] newKeys = new app.core.ByteArrayKey[prime];
        ArrayUtils.arrayCopyConverting(keys, 0, newKeys, 0, usedSlots);
        keys = newKeys;
        int[] newValues = new int[prime];
        ArrayUtils.arrayCopyConverting(values, 0, newValues, 0, usedSlots);
        values = newValues;
        // rebuild the bucket chains for the new size
        for (int i = 0; i < usedSlots; i++) {
            // Stored hashes are already non-negative, so % gives a valid bucket; each slot is
            // pushed onto its bucket's head, which leaves chains in reverse slot order.
            int bucket = newHashes[i] % prime;
            newChain[i] = newBuckets[bucket];
            newBuckets[bucket] = i;
        }
        buckets = newBuckets;
        hashes = newHashes;
        chain = newChain;
    }

    private void insert(app.core.ByteArrayKey key, int value) {
        if (buckets == null) {
            initialize(0);
        }
        // Clearing the sign bit keeps the remainder non-negative: with 7 buckets, hash 17 lands in
        // bucket 3.
        int hash = key.hashCode() & 2147483647;
        int[] bucketChain = buckets;
        int index = bucketChain[hash % bucketChain.length];
        // Walks the bucket's chain until -1; a key already present throws instead of being
        // overwritten.
        while (index >= 0) {
            if (hashes[index] == hash && app.core.ByteArrayKey.equalContent(keys[index], key)) {
                throw new IllegalStateException("A value with the specified key has already been added.");
            }
            index = chain[index];
        }
        int slot;
        if (freeCount > 0) {
            slot = freeSlot;
            freeSlot = chain[slot];
            freeCount--;
        } else {
            if (usedSlots == hashes.length) {
                resize();
            }
            slot = usedSlots;
            usedSlots++;
        }
        // Buckets is read again because resize may have replaced it, and the bucket index must use
        // the new length.
        int[] currentBuckets = buckets;
        int bucketIndex = hash % currentBuckets.length;
        hashes[slot] = hash;
        chain[slot] = currentBuckets[bucketIndex];
        keys[slot] = key;
        values[slot] = value;
        currentBuckets[bucketIndex] = slot;
        modCount++;
    }

    private static void fill(int[] array) {
        int length = array.length;
        for (int i = 0; i < length; i++) {
            array[i] = -1;
        }
    }

    private int indexOf(app.core.ByteArrayKey key) {
        if (buckets != null) {
            int hash = key.hashCode() & 2147483647;
            int[] bucketChain = buckets;
            int index = bucketChain[hash % bucketChain.length];
            while (index >= 0) {
                if (hashes[index] == hash && app.core.ByteArrayKey.equalContent(keys[index], key)) {
                    return index;
                }
                index = chain[index];
            }
        }
        return -1;
    }

    public final int get(app.core.ByteArrayKey key) {
        int index = indexOf(key);
        return index >= 0 ? values[index] : NO_VALUE;
    }

    public final void put(app.core.ByteArrayKey key, int value) {
        insert(key, value);
    }
}
